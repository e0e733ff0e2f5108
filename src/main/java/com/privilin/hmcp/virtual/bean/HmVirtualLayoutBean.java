/*
 * Holds one virtual-control layout as plain data, mapped to and from JSON by fastjson: a MouseDTO
 * with mode and sensitivities, a ConfigDTO with display settings and picture references, and three
 * lists of HmVirtualViewBean (keyboard, xbox and function buttons). Fastjson's @JSONField sets the
 * JSON key for the annotated members, and the other members go by their field or accessor names.
 * The copy methods nest: the layout's copy calls MouseDTO.copy, ConfigDTO.copy and
 * HmVirtualViewBean.copy on each list element, so a copy's nested objects and lists are new
 * instances. A part that is null stays null, and the others are filled field by field.
 */
package com.privilin.hmcp.virtual.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HmVirtualLayoutBean {
    /**
     * Mouse settings for the layout. Its copy rebuilds it field by field rather than sharing the
     * instance.
     */
    public static class MouseDTO {
        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        private int mode;

        public float getSensitivity() {
            return sensitivity;
        }

        /**
         * Any value at or below zero reads back as 1: a stored 0 (the int default when the key is
         * missing) gives 1f, -0.5 gives 1f, and 1.5 gives 1.5. Only this getter applies the
         * fallback; getSensitivity returns the raw value, even 0.
         */
        public float getBtn_sensitivity() {
            return btn_sensitivity <= 0 ? 1f : btn_sensitivity;
        }

        public void setBtn_sensitivity(float btn_sensitivity) {
            this.btn_sensitivity = btn_sensitivity;
        }

        public void setSensitivity(float sensitivity) {
            this.sensitivity = sensitivity;
        }

        private float sensitivity;
        /**
         * Stored raw and copied raw, so a copy with 0 here still reads back as 1 through its
         * getter.
         */
        private float btn_sensitivity;

        /**
         * Copies the raw fields, not the getter results, so the btn_sensitivity fallback stays
         * lazy in the copy as well.
         */
        public MouseDTO copy() {
            MouseDTO dto = new MouseDTO();
            dto.mode = mode;
            dto.sensitivity = sensitivity;
            dto.btn_sensitivity = btn_sensitivity;
            return dto;
        }
    }


    /**
     * Display settings and picture references. Each picture appears as a group of three strings:
     * the plain name, a _MD5 value and a _url value.
     */
    public static class ConfigDTO {
        /**
         * These initializers set the values that a fresh ConfigDTO has until a setter or a field
         * write replaces them, so a parsed object keeps alpha 1.0 and reset 0 when its JSON lacks
         * those keys.
         */
        private float xbox_alpha = 1.0f;
        private int xbox_joystick_center_reset = 0;

        public String getDefault_layout() {
            return default_layout;
        }

        public void setDefault_layout(String default_layout) {
            this.default_layout = default_layout;
        }

        private String default_layout;

        public int getXbox_joystick_center_reset() {
            return xbox_joystick_center_reset;
        }

        public void setXbox_joystick_center_reset(int xbox_joystick_center_reset) {
            this.xbox_joystick_center_reset = xbox_joystick_center_reset;
        }

        public float getXbox_alpha() {
            return xbox_alpha;
        }

        public void setXbox_alpha(float xbox_alpha) {
            this.xbox_alpha = xbox_alpha;
        }

        /**
         * Public and volatile: callers may assign these directly as well as through the getters.
         * Volatile makes each single write visible to other threads, but a group of three related
         * fields is not updated as one step.
         */
        public volatile String pic_common_bg_selected;
        public volatile String pic_common_bg_unselected;
        public volatile String pic_rocker_center;
        public volatile String pic_rocker_direction;
        /**
         * These members are private and have getters and setters, unlike the public picture-name
         * fields above.
         */
        private volatile String pic_common_bg_selected_MD5;
        /**
         * The explicit JSON key here equals the field name, so the annotation keeps the key fixed
         * if the Java field is renamed.
         */
        @JSONField(name = "pic_common_bg_selected_url")
        private volatile String pic_common_bg_selected_url;
        private volatile String pic_common_bg_unselected_MD5;
        @JSONField(name = "pic_common_bg_unselected_url")
        private volatile String pic_common_bg_unselected_url;
        private volatile String pic_rocker_center_MD5;
        @JSONField(name = "pic_rocker_center_url")
        private volatile String pic_rocker_center_url;
        private volatile String pic_rocker_direction_MD5;
        @JSONField(name = "pic_rocker_direction_url")
        private volatile String pic_rocker_direction_url;

        /**
         * The JSON key "center_to_boundary_scale" differs from the field name, so JSON from this
         * bean uses the snake_case key. If the key is missing, the value stays 0f.
         */
        @JSONField(name = "center_to_boundary_scale")
        private float centerToBoundaryScale;

        public String getPic_common_bg_selected() {
            return pic_common_bg_selected;
        }

        public String getPic_common_bg_unselected() {
            return pic_common_bg_unselected;
        }


        public String getPic_rocker_center() {
            return pic_rocker_center;
        }

        public String getPic_rocker_direction() {
            return pic_rocker_direction;
        }

        public String getPic_common_bg_selected_MD5() {
            return pic_common_bg_selected_MD5;
        }

        public String getPic_common_bg_selected_url() {
            return pic_common_bg_selected_url;
        }

        public String getPic_common_bg_unselected_MD5() {
            return pic_common_bg_unselected_MD5;
        }

        public String getPic_common_bg_unselected_url() {
            return pic_common_bg_unselected_url;
        }

        public String getPic_rocker_center_MD5() {
            return pic_rocker_center_MD5;
        }

        public String getPic_rocker_center_url() {
            return pic_rocker_center_url;
        }

        public String getPic_rocker_direction_MD5() {
            return pic_rocker_direction_MD5;
        }

        public String getPic_rocker_direction_url() {
            return pic_rocker_direction_url;
        }

        public float getCenterToBoundaryScale() {
            return centerToBoundaryScale;
        }

        /**
         * Drawer pictures follow the same three-string pattern but are public fields that also
         * have getters and setters.
         */
        public volatile String pic_common_drawer_icon;
        public volatile String pic_common_drawer_icon_MD5;
        @JSONField(name = "pic_common_drawer_icon_url")
        public volatile String pic_common_drawer_icon_url;

        public String getPic_common_drawer_icon() {
            return pic_common_drawer_icon;
        }

        public void setPic_common_drawer_icon(String pic_common_drawer_icon) {
            this.pic_common_drawer_icon = pic_common_drawer_icon;
        }

        public String getPic_common_drawer_icon_MD5() {
            return pic_common_drawer_icon_MD5;
        }

        public String getPic_common_drawer_icon_url() {
            return pic_common_drawer_icon_url;
        }

        public void setPic_common_drawer_icon_MD5(String pic_common_drawer_icon_MD5) {
            this.pic_common_drawer_icon_MD5 = pic_common_drawer_icon_MD5;
        }

        public void setPic_common_drawer_icon_url(String pic_common_drawer_icon_url) {
            this.pic_common_drawer_icon_url = pic_common_drawer_icon_url;
        }

        public volatile String pic_common_drawer_bg_selected;
        public volatile String pic_common_drawer_bg_selected_MD5;
        @JSONField(name = "pic_common_drawer_bg_selected_url")
        public volatile String pic_common_drawer_bg_selected_url;
        public volatile String pic_common_drawer_bg_unselected;
        public volatile String pic_common_drawer_bg_unselected_MD5;
        @JSONField(name = "pic_common_drawer_bg_unselected_url")
        public volatile String pic_common_drawer_bg_unselected_url;

        public String getPic_common_drawer_bg_selected() {
            return pic_common_drawer_bg_selected;
        }

        public void setPic_common_drawer_bg_selected(String pic_common_drawer_bg_selected) {
            this.pic_common_drawer_bg_selected = pic_common_drawer_bg_selected;
        }

        public String getPic_common_drawer_bg_selected_MD5() {
            return pic_common_drawer_bg_selected_MD5;
        }

        public String getPic_common_drawer_bg_selected_url() {
            return pic_common_drawer_bg_selected_url;
        }

        public void setPic_common_drawer_bg_selected_MD5(String pic_common_drawer_bg_selected_MD5) {
            this.pic_common_drawer_bg_selected_MD5 = pic_common_drawer_bg_selected_MD5;
        }

        public void setPic_common_drawer_bg_selected_url(String pic_common_drawer_bg_selected_url) {
            this.pic_common_drawer_bg_selected_url = pic_common_drawer_bg_selected_url;
        }

        public String getPic_common_drawer_bg_unselected() {
            return pic_common_drawer_bg_unselected;
        }

        public void setPic_common_drawer_bg_unselected(String pic_common_drawer_bg_unselected) {
            this.pic_common_drawer_bg_unselected = pic_common_drawer_bg_unselected;
        }

        public String getPic_common_drawer_bg_unselected_MD5() {
            return pic_common_drawer_bg_unselected_MD5;
        }

        public String getPic_common_drawer_bg_unselected_url() {
            return pic_common_drawer_bg_unselected_url;
        }

        public void setPic_common_drawer_bg_unselected_MD5(String pic_common_drawer_bg_unselected_MD5) {
            this.pic_common_drawer_bg_unselected_MD5 = pic_common_drawer_bg_unselected_MD5;
        }

        public void setPic_common_drawer_bg_unselected_url(String pic_common_drawer_bg_unselected_url) {
            this.pic_common_drawer_bg_unselected_url = pic_common_drawer_bg_unselected_url;
        }

        public void setPic_common_bg_selected_MD5(String pic_common_bg_selected_MD5) {
            this.pic_common_bg_selected_MD5 = pic_common_bg_selected_MD5;
        }

        public void setPic_common_bg_selected_url(String pic_common_bg_selected_url) {
            this.pic_common_bg_selected_url = pic_common_bg_selected_url;
        }

        public void setPic_common_bg_unselected_MD5(String pic_common_bg_unselected_MD5) {
            this.pic_common_bg_unselected_MD5 = pic_common_bg_unselected_MD5;
        }

        public void setPic_common_bg_unselected_url(String pic_common_bg_unselected_url) {
            this.pic_common_bg_unselected_url = pic_common_bg_unselected_url;
        }

        public void setPic_rocker_center_MD5(String pic_rocker_center_MD5) {
            this.pic_rocker_center_MD5 = pic_rocker_center_MD5;
        }

        public void setPic_rocker_center_url(String pic_rocker_center_url) {
            this.pic_rocker_center_url = pic_rocker_center_url;
        }

        public void setPic_rocker_direction_MD5(String pic_rocker_direction_MD5) {
            this.pic_rocker_direction_MD5 = pic_rocker_direction_MD5;
        }

        public void setPic_rocker_direction_url(String pic_rocker_direction_url) {
            this.pic_rocker_direction_url = pic_rocker_direction_url;
        }

        public void setCenterToBoundaryScale(float centerToBoundaryScale) {
            this.centerToBoundaryScale = centerToBoundaryScale;
        }

        /**
         * The JSON key "drawerkey_selected_border_color" maps to this camel-case field.
         */
        @JSONField(name = "drawerkey_selected_border_color")
        public volatile String drawerSelectedBorderColor;

        /**
         * Read and written under the key "drawer_list". ConfigDTO.copy rebuilds this list element
         * by element.
         */
        @JSONField(name = "drawer_list")
        public List<HmVirtualViewBean> drawerList;

        public List<HmVirtualViewBean> getDrawerList() {
            return drawerList;
        }

        public void setDrawerList(List<HmVirtualViewBean> drawerList) {
            this.drawerList = drawerList;
        }

        /**
         * Strings are immutable, so sharing them between the original and the copy is harmless.
         * The fields are assigned in the same order as they are declared, and a new field has to
         * be added here by hand or the copy will leave it at its default.
         */
        public ConfigDTO copy() {
            ConfigDTO dto = new ConfigDTO();
            // Copies the fields directly and skips the setters.
            dto.default_layout = default_layout;
            dto.xbox_alpha = xbox_alpha;
            dto.xbox_joystick_center_reset = xbox_joystick_center_reset;
            dto.pic_common_bg_selected = pic_common_bg_selected;
            dto.pic_common_bg_selected_MD5 = pic_common_bg_selected_MD5;
            dto.pic_common_bg_selected_url = pic_common_bg_selected_url;
            dto.pic_common_bg_unselected = pic_common_bg_unselected;
            dto.pic_common_bg_unselected_MD5 = pic_common_bg_unselected_MD5;
            dto.pic_common_bg_unselected_url = pic_common_bg_unselected_url;
            dto.pic_rocker_center = pic_rocker_center;
            dto.pic_rocker_center_MD5 = pic_rocker_center_MD5;
            dto.pic_rocker_center_url = pic_rocker_center_url;
            dto.pic_rocker_direction = pic_rocker_direction;
            dto.pic_rocker_direction_MD5 = pic_rocker_direction_MD5;
            dto.pic_rocker_direction_url = pic_rocker_direction_url;
            dto.centerToBoundaryScale = centerToBoundaryScale;
            dto.pic_common_drawer_icon = pic_common_drawer_icon;
            dto.pic_common_drawer_icon_MD5 = pic_common_drawer_icon_MD5;
            dto.pic_common_drawer_icon_url = pic_common_drawer_icon_url;
            dto.pic_common_drawer_bg_selected = pic_common_drawer_bg_selected;
            dto.pic_common_drawer_bg_selected_MD5 = pic_common_drawer_bg_selected_MD5;
            dto.pic_common_drawer_bg_selected_url = pic_common_drawer_bg_selected_url;
            dto.pic_common_drawer_bg_unselected = pic_common_drawer_bg_unselected;
            dto.pic_common_drawer_bg_unselected_MD5 = pic_common_drawer_bg_unselected_MD5;
            dto.pic_common_drawer_bg_unselected_url = pic_common_drawer_bg_unselected_url;

            // A null drawerList stays null in the copy rather than becoming an empty list, so
            // callers must still check the copy for null.
            if (drawerList != null) {
                // Sized to the source list, so that adding the copies needs no regrowth.
                dto.drawerList = new ArrayList<>(drawerList.size());
                for (HmVirtualViewBean bean : drawerList) {
                    // Each element must be non-null, since copy() is called on it. A two-element
                    // list gives a new two-element list of new copies, in the same order.
                    dto.drawerList.add(bean.copy());
                }
            }
            return dto;
        }
    }

    public MouseDTO getMouse() {
        return mouse;
    }

    public void setMouse(MouseDTO mouse) {
        this.mouse = mouse;
    }

    public ConfigDTO getConfig() {
        return config;
    }

    public void setConfig(ConfigDTO config) {
        this.config = config;
    }

    /**
     * Private, while config is public, so mouse is reached only through getMouse and setMouse, but
     * config can also be assigned directly.
     */
    private MouseDTO mouse;
    public ConfigDTO config;

    public List<HmVirtualViewBean> getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(List<HmVirtualViewBean> keyboard) {
        this.keyboard = keyboard;
    }

    public List<HmVirtualViewBean> getXbox() {
        return xbox;
    }

    public void setXbox(List<HmVirtualViewBean> xbox) {
        this.xbox = xbox;
    }

    /**
     * keyboard, xbox and fnBtns all hold HmVirtualViewBean elements and are copied the same way in
     * copy().
     */
    private List<HmVirtualViewBean> keyboard;
    private List<HmVirtualViewBean> xbox;

    /**
     * Copies the layout so the result can be edited without changing this one. Each part that is
     * null here stays null in the copy. The nested objects and the keyboard, xbox and
     * function-button lists get their own new instances.
     */
    public HmVirtualLayoutBean copy() {
        // Starts from the defaults of a new bean. The mouse, config and lists that are null in
        // this bean are skipped, so they stay null.
        HmVirtualLayoutBean bean = new HmVirtualLayoutBean();
        // Delegates to the nested copy methods, so changes to the copy's mouse or config do not
        // reach this bean's objects.
        if (mouse != null) {
            bean.mouse = mouse.copy();
        }
        if (config != null) {
            bean.config = config.copy();
        }
        // Each list gets a new ArrayList, and each element is copied in order. An empty source
        // list gives an empty new list, not null. As with drawerList, a null element would make
        // viewBean.copy() throw.
        if (keyboard != null) {
            bean.keyboard = new ArrayList<>(keyboard.size());
            for (HmVirtualViewBean viewBean : keyboard) {
                bean.keyboard.add(viewBean.copy());
            }
        }
        if (xbox != null) {
            bean.xbox = new ArrayList<>(xbox.size());
            for (HmVirtualViewBean viewBean : xbox) {
                bean.xbox.add(viewBean.copy());
            }
        }
        // fnBtns is declared after this method, but a field's position in the class does not
        // affect its use here. It is copied like keyboard and xbox.
        if (fnBtns != null) {
            bean.fnBtns = new ArrayList<>(fnBtns.size());
            for (HmVirtualViewBean viewBean : fnBtns) {
                bean.fnBtns.add(viewBean.copy());
            }
        }
        return bean;
    }

    private List<HmVirtualViewBean> fnBtns;

    public List<HmVirtualViewBean> getFnBtns() {
        return fnBtns;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this bean. Use copy() for a separate list.
     */
    public void setFnBtns(List<HmVirtualViewBean> list) {
        this.fnBtns = list;
    }
}
