package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * The game's controller config (controlInfoUrl): the key maps in the old and new format and the
 * screen areas where touches are not passed on.
 */
public class GamePadAllEntity {

    /**
     * Old and new key map formats can both be present. Each item pairs an input type with its
     * mappings.
     */
    private List<KeyMapBean> key_map;
    private List<KeyMapNewBean> key_map_new;
    private ShieldedBean shielded;

    public List<KeyMapBean> getKey_map() {
        return key_map;
    }

    public List<KeyMapNewBean> getKey_map_new() {
        return key_map_new;
    }

    public ShieldedBean getShielded() {
        return shielded;
    }

    /**
     * Old format: each mapping carries key and direction types and lists its output commands
     * directly.
     */
    public static class KeyMapBean {
        private int input_type;
        private List<MapListBean> map_list;

        public int getInput_type() {
            return input_type;
        }

        public List<MapListBean> getMap_list() {
            return map_list;
        }

        public static class MapListBean {
            private int key_type;
            private int direction_type;
            /**
             * One input_cmd list can give several output commands, each its own list of codes.
             */
            private List<Integer> input_cmd;
            private List<OutputCmdBean> output_cmd;

            public int getKey_type() {
                return key_type;
            }

            public int getDirection_type() {
                return direction_type;
            }

            public List<Integer> getInput_cmd() {
                return input_cmd;
            }

            public List<OutputCmdBean> getOutput_cmd() {
                return output_cmd;
            }

            public static class OutputCmdBean {
                private List<Integer> cmd;

                public List<Integer> getCmd() {
                    return cmd;
                }
            }
        }
    }

    /**
     * New format: adds a click type and a long-press timeout, and groups outputs under an
     * rsp_type.
     */
    public static class KeyMapNewBean {
        private int input_type;
        private List<MapListBean> map_list;

        public int getInput_type() {
            return input_type;
        }

        public List<MapListBean> getMap_list() {
            return map_list;
        }

        public static class MapListBean {
            private int click_type;
            /**
             * A Long, not a long. When unset it is null, and unboxing it then throws.
             */
            private Long long_click_time_out;
            private List<Integer> input_cmd;
            private List<OutputBean> output;

            public int getClickType() {
                return click_type;
            }

            public Long getLongClickTimeOut() {
                return long_click_time_out;
            }

            public List<Integer> getInput_cmd() {
                return input_cmd;
            }

            public List<OutputBean> getOutput() {
                return output;
            }

            @Override
            public String toString() {
                // Only the input and click type are shown, to keep logs short.
                return "MapListBean{input_cmd=" + input_cmd + ", click_type=" + click_type + "}";
            }

            public static class OutputBean {
                private int rsp_type;
                private List<OutputCmdBean> output_cmd;

                public int getRspType() {
                    return rsp_type;
                }

                public List<OutputCmdBean> getOutput_cmd() {
                    return output_cmd;
                }

                public static class OutputCmdBean {
                    private int output_type;
                    private List<Integer> cmd;

                    public int getOutput_type() {
                        return output_type;
                    }

                    public List<Integer> getCmd() {
                        return cmd;
                    }
                }
            }
        }
    }

    /**
     * The areas come together with the screen size they were given for.
     */
    public static class ShieldedBean {
        private List<AreaBean> area;
        private int screenSizeWidth;
        /**
         * Spelled Hight because the field is filled by name and must match the key.
         */
        private int screenSizeHight;

        public List<AreaBean> getArea() {
            return area;
        }

        public int getScreenSizeWidth() {
            return screenSizeWidth;
        }

        public int getScreenSizeHight() {
            return screenSizeHight;
        }

        /**
         * A rectangle given by its left and top corner plus its size, not by its right and bottom
         * edges.
         */
        public static class AreaBean {
            private int left;
            private int top;
            private int width;
            private int height;

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
