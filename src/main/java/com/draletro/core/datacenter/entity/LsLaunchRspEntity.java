/*
 * Carries the fields of a game launch response as public fields with accessor pairs. These cover
 * the return code, the per-stream ports and stream ids, codec, timing, server and input
 * capabilities, desktop size, and the scene and pad data. Nested classes model the nested parts:
 * VPadInfo holds pad limits, and SceneWindowsExBean holds one scene whose DescBean lists
 * ModuleListBean entries. Each entry has a LayoutBean rectangle and a ClickPostionBean point.
 * Nothing validates or copies values, lists and nested objects are stored and returned by
 * reference, and references never set stay null.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * 游戏启动相关信息实体
 */
public class LsLaunchRspEntity {

    /** 返回码 */
    public int retCode;
    /** 返回码的描述 */
    public String codeDesc;
    public int useReturnPort;
    /** audio端口 */
    public int audioPort;
    /** 视频流的端口 */
    public int videoPort;
    /** 控制端口 */
    public int controlPort;
    /** 信令端口 */
    public int webrtcSignalingPort;

    /** 音频streamID */
    public String aSessionId;
    /** 视频流streamID */
    public String vSessionId;
    /** 控制 */
    public String cSessionId;
    /** 视频编码格式 */
    public int videoCodecProfile;
    /**
     * Has no accessor pair and is left out of toString, unlike videoCodecProfile; read and write
     * it as a field.
     */
    public int videoCodec;
    /** 启动倒计时 */
    public int startupWaitSeconds;
    /** this value indicates if parameters setting is needed */
    public int setGameParameters;
    /** duration (in seconds) to wait after RR1 */
    public int waitSecondsAfterRR1;
    /** gsm version */
    public int gsmVersion;
    /** ls version */
    public int lsVersion;
    public int gameServerType;
    /** the value indicates whether input audio is supported */
    public int supportInputAudio;
    /** 右键鼠标相对移动信息 */
    public int rightClickMouseRelativeMove;
    /** 场景信息 */
    public List<SceneWindowsExBean> sceneWindowsEx;
    /** RTC answer mode */
    public int supportRtcAnswerMode;

    /** 桌面宽度 */
    public int desktopWidth;
    /** 桌面高度 */
    public int desktopHeight;
    /** 色彩空间 */
    public int colorSpace;
    /** the value indicates if multi-touch input is supported */
    public int supportMultiTouch;
    /** 超分等级 */
    public int srLevel;

    /** Video Pad相关信息 */
    public VPadInfo vpadReponseBody;
    /** 视频编码格式 */
    public int finalCodec = -1;
    /**
     * Public booleans with no accessors, false until set, and neither is printed by toString.
     */
    public boolean enableVideoDownlinkProcess;
    public boolean enableAudioDownlinkProcess;

    public int getWaitSecondsAfterRR1() {
        return waitSecondsAfterRR1;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public int getUseReturnPort() {
        return useReturnPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public int getControlPort() {
        return controlPort;
    }

    public int getWebrtcSignalingPort() {
        return webrtcSignalingPort;
    }

    /**
     * Null until set, since the String fields have no initializer; toString then prints it as
     * 'null' inside quotes.
     */
    public String getASessionId() {
        return aSessionId;
    }

    public String getCSessionId() {
        return cSessionId;
    }

    public String getVSessionId() {
        return vSessionId;
    }

    public int getVideoCodecProfile() {
        return videoCodecProfile;
    }

    public int getStartupWaitSeconds() {
        return startupWaitSeconds;
    }

    public int getSetGameParameters() {
        return setGameParameters;
    }

    public int getGsmVersion() {
        return gsmVersion;
    }

    public int getLsVersion() {
        return lsVersion;
    }

    public int getGameServerType() {
        return gameServerType;
    }

    public int getSupportInputAudio() {
        return supportInputAudio;
    }

    public int getRightClickMouseRelativeMove() {
        return rightClickMouseRelativeMove;
    }

    /**
     * Returns the stored list itself, or null if never set; a caller that changes it changes this
     * entity.
     */
    public List<SceneWindowsExBean> getSceneWindowsEx() {
        return sceneWindowsEx;
    }

    public int getSupportRtcAnswerMode() {
        return supportRtcAnswerMode;
    }

    public int getDesktopWidth() {
        return desktopWidth;
    }

    public int getDesktopHeight() {
        return desktopHeight;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public int getSupportMultiTouch() {
        return supportMultiTouch;
    }

    public int getSrLevel() {
        return srLevel;
    }

    /**
     * Accessor for the field vpadReponseBody; returns null until setVPadResponseBody is called.
     */
    public VPadInfo getVPadResponseBody() {
        return vpadReponseBody;
    }

    /**
     * Returns -1 until setFinalCodec is called, because of the field's initial value, so an unset
     * codec differs from a set value of 0.
     */
    public int getFinalCodec() {
        return finalCodec;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public void setUseReturnPort(int useReturnPort) {
        this.useReturnPort = useReturnPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public void setWebrtcSignalingPort(int p) {
        this.webrtcSignalingPort = p;
    }

    public void setASessionId(String aSessionId) {
        this.aSessionId = aSessionId;
    }

    public void setCSessionId(String cSessionId) {
        this.cSessionId = cSessionId;
    }

    public void setVSessionId(String vSessionId) {
        this.vSessionId = vSessionId;
    }

    public void setVideoCodecProfile(int videoCodecProfile) {
        this.videoCodecProfile = videoCodecProfile;
    }

    public void setStartupWaitSeconds(int startupWaitSeconds) {
        this.startupWaitSeconds = startupWaitSeconds;
    }

    public void setSetGameParameters(int setGameParameters) {
        this.setGameParameters = setGameParameters;
    }

    public void setWaitSecondsAfterRR1(int waitSecondsAfterRR1) {
        this.waitSecondsAfterRR1 = waitSecondsAfterRR1;
    }

    public void setGsmVersion(int gsmVersion) {
        this.gsmVersion = gsmVersion;
    }

    public void setLsVersion(int lsVersion) {
        this.lsVersion = lsVersion;
    }

    public void setGameServerType(int gameServerType) {
        this.gameServerType = gameServerType;
    }

    public void setSupportInputAudio(int supportInputAudio) {
        this.supportInputAudio = supportInputAudio;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list show through
     * getSceneWindowsEx.
     */
    public void setSceneWindowsEx(List<SceneWindowsExBean> sceneWindowsEx) {
        this.sceneWindowsEx = sceneWindowsEx;
    }

    public void setSupportRtcAnswerMode(int supportRtcAnswerMode) {
        this.supportRtcAnswerMode = supportRtcAnswerMode;
    }

    public void setDesktopWidth(int desktopWidth) {
        this.desktopWidth = desktopWidth;
    }

    public void setDesktopHeight(int desktopHeight) {
        this.desktopHeight = desktopHeight;
    }

    public void setColorSpace(int colourSpace) {
        this.colorSpace = colourSpace;
    }

    public void setSupportMultiTouch(int supportMultiTouch) {
        this.supportMultiTouch = supportMultiTouch;
    }

    public void setSrLevel(int srLevel) {
        this.srLevel = srLevel;
    }

    public void setRightClickMouseRelativeMove(int rightClickMouseRelativeMove) {
        this.rightClickMouseRelativeMove = rightClickMouseRelativeMove;
    }

    public void setVPadResponseBody(VPadInfo vPadResponseBody) {
        vpadReponseBody = vPadResponseBody;
    }

    public void setFinalCodec(int finalCodec) {
        this.finalCodec = finalCodec;
    }

    /**
     * Builds a one-line dump for logs from most fields; videoCodec, vpadReponseBody, finalCodec
     * and the two downlink flags are not included. sceneWindowsEx prints through List.toString,
     * and SceneWindowsExBean does not override toString, so each element shows as class name and
     * hash.
     */
    @Override
    public String toString() {
        return "LsLaunchRspEntity{"
                + "retCode=" + retCode
                + ", codeDesc='" + codeDesc + '\''
                + ", useReturnPort=" + useReturnPort
                + ", audioPort=" + audioPort
                + ", videoPort=" + videoPort
                + ", controlPort=" + controlPort
                + ", webrtcSignalingPort=" + webrtcSignalingPort
                + ", aSessionId='" + aSessionId + '\''
                + ", vSessionId='" + vSessionId + '\''
                + ", cSessionId='" + cSessionId + '\''
                + ", videoCodecProfile=" + videoCodecProfile
                + ", startupWaitSeconds=" + startupWaitSeconds
                + ", setGameParameters=" + setGameParameters
                + ", waitSecondsAfterRR1=" + waitSecondsAfterRR1
                + ", gsmVersion=" + gsmVersion
                + ", lsVersion=" + lsVersion
                + ", gameServerType=" + gameServerType
                + ", supportInputAudio=" + supportInputAudio
                + ", rightClickMouseRelativeMove=" + rightClickMouseRelativeMove
                + ", sceneWindowsEx=" + sceneWindowsEx
                + ", supportRtcAnswerMode=" + supportRtcAnswerMode
                + ", desktopWidth=" + desktopWidth
                + ", desktopHeight=" + desktopHeight
                + ", colorSpace=" + colorSpace
                + ", supportMultiTouch=" + supportMultiTouch
                + ", srLevel=" + srLevel
                + '}';
    }

    /**
     * Pad capability value and maximum pad count, both 0 until set; read through
     * getVPadResponseBody, which may return null.
     */
    public static class VPadInfo {

        public int vpadCapability;

        public int maxVpadNum;

        public int getMaxVpadNum() {
            return maxVpadNum;
        }

        public int getVpadCapability() {
            return vpadCapability;
        }

        public void setMaxVpadNum(int maxVpadNum) {
            this.maxVpadNum = maxVpadNum;
        }

        public void setVpadCapability(int vpadCapability) {
            this.vpadCapability = vpadCapability;
        }

        @Override
        public String toString() {
            return "VPadInfo{"+ "vpadCapability=" + vpadCapability
                    + ", maxVpadNum=" + maxVpadNum + '}';
        }
    }

    /**
     * 场景数据
     */
    public static class SceneWindowsExBean {
        /**
         * Fields are private, so other code reaches them only through the accessors; all String
         * fields and desc are null and the ints 0 until set.
         */
        private String caption;
        private String exe;
        private String className;
        private String name;
        private String description;
        private int index;
        private String targetImage;
        private int mode;
        private int gameWindowWidth;
        private int gameWindowHeight;
        /**
         * Null until setDesc; chained reads such as getDesc().getModuleList() need a null check at
         * each step.
         */
        private DescBean desc;

        public String getCaption() {
            return caption;
        }

        public String getExe() {
            return exe;
        }

        public String getClassName() {
            return className;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getIndex() {
            return index;
        }

        public String getTargetImage() {
            return targetImage;
        }

        public int getMode() {
            return mode;
        }

        public int getGameWindowWidth() {
            return gameWindowWidth;
        }

        public int getGameWindowHeight() {
            return gameWindowHeight;
        }

        public DescBean getDesc() {
            return desc;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setExe(String exe) {
            this.exe = exe;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setTargetImage(String targetImage) {
            this.targetImage = targetImage;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setGameWindowWidth(int gameWindowWidth) {
            this.gameWindowWidth = gameWindowWidth;
        }

        public void setGameWindowHeight(int gameWindowHeight) {
            this.gameWindowHeight = gameWindowHeight;
        }

        public void setDesc(DescBean desc) {
            this.desc = desc;
        }

        public static class DescBean {

            /**
             * Kept by reference and null when never set.
             */
            private List<ModuleListBean> moduleList;

            public List<ModuleListBean> getModuleList() {
                return moduleList;
            }

            public void setModuleList(List<ModuleListBean> moduleList) {
                this.moduleList = moduleList;
            }

            /**
             * moduleList prints through List.toString, which calls ModuleListBean.toString for
             * each entry; a null list prints as null.
             */
            @Override
            public String toString() {
                return "DescBean{"
                        + "moduleList=" + moduleList +
                        '}';
            }

            public static class ModuleListBean {

                /**
                 * layout and clickPostion are null until set, while clickType, moduleId and
                 * rspType start at 0.
                 */
                private LayoutBean layout;
                private ClickPostionBean clickPostion;
                private int clickType;
                private int moduleId;
                private int rspType;
                /**
                 * A list of Integer kept by reference; unboxing a null element to int throws
                 * NullPointerException.
                 */
                private List<Integer> triggerCmd;

                public LayoutBean getLayout() {
                    return layout;
                }

                public ClickPostionBean getClickPostion() {
                    return clickPostion;
                }

                public int getClickType() {
                    return clickType;
                }

                public int getModuleId() {
                    return moduleId;
                }

                public int getRspType() {
                    return rspType;
                }

                public List<Integer> getTriggerCmd() {
                    return triggerCmd;
                }

                public void setLayout(LayoutBean layout) {
                    this.layout = layout;
                }

                public void setClickPostion(ClickPostionBean clickPostion) {
                    this.clickPostion = clickPostion;
                }

                public void setClickType(int clickType) {
                    this.clickType = clickType;
                }

                public void setModuleId(int moduleId) {
                    this.moduleId = moduleId;
                }

                public void setRspType(int rspType) {
                    this.rspType = rspType;
                }

                public void setTriggerCmd(List<Integer> triggerCmd) {
                    this.triggerCmd = triggerCmd;
                }

                /**
                 * layout and clickPostion print as class name and hash because LayoutBean and
                 * ClickPostionBean do not override toString; unset ones print as null.
                 */
                @Override
                public String toString() {
                    return "ModuleListBean{"
                            + "clickPostion=" + clickPostion +
                            ", clickType=" + clickType +
                            ", layout=" + layout +
                            ", moduleId=" + moduleId +
                            ", rspType=" + rspType +
                            ", triggerCmd=" + triggerCmd +
                            '}';
                }

                /**
                 * A rectangle as four ints with no checks, so zero or negative sizes are stored as
                 * given.
                 */
                public static class LayoutBean {

                    private int top;
                    private int width;
                    private int height;
                    private int left;

                    public int getTop() {
                        return top;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public int getLeft() {
                        return left;
                    }

                    public void setTop(int top) {
                        this.top = top;
                    }

                    public void setWidth(int width) {
                        this.width = width;
                    }

                    public void setHeight(int height) {
                        this.height = height;
                    }

                    public void setLeft(int left) {
                        this.left = left;
                    }

                }

                /**
                 * A point as two ints; both are 0 until set, which reads the same as a real point
                 * at the origin.
                 */
                public static class ClickPostionBean {

                    private int x;
                    private int y;

                    public int getX() {
                        return x;
                    }

                    public int getY() {
                        return y;
                    }

                    public void setX(int x) {
                        this.x = x;
                    }

                    public void setY(int y) {
                        this.y = y;
                    }

                }

            }

        }

    }
}
