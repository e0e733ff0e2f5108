/*
 * Holds one on-screen virtual control as read from and written to JSON by fastjson, with short
 * keys such as "n", "s", "ks", "p", "kT" and "sT" mapped onto readable fields by the annotations.
 * Keys and position live in the nested KeysDTO and PositionDTO types. drawerList nests further
 * beans of this same type, so one control can carry a tree of child controls. copy() builds a deep
 * copy of the whole tree and returns null for a control that lacks the data its key type needs.
 * getName and getScale replace missing or negative stored values with defaults.
 */
package com.privilin.hmcp.virtual.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HmVirtualViewBean {

    /**
     * This field has no JSONField annotation, so fastjson reads and writes it under its own
     * property name "uuid".
     */
    private String uuid;
    /**
     * 控件名字
     */
    @JSONField(name = "n")
    private String name;
    /**
     * The value is stored exactly as parsed. Only getScale substitutes 1 for negative values;
     * copy() passes on the raw field.
     */
    @JSONField(name = "s")
    private float scale;
    /**
     * 虚拟按键值
     */
    @JSONField(name = "ks")
    private List<KeysDTO> keys;
    /**
     * 坐标和长宽
     */
    @JSONField(name = "p")
    private PositionDTO position;
    /**
     * 触发按键類型
     */
    @JSONField(name = "kT")
    private int keyType;

    /**
     * 数值发送方式
     */
    @JSONField(name = "sT")
    private int sendType;

    /**
     * A boxed Long, so an absent "drawer_id" stays null rather than becoming 0.
     */
    @JSONField(name = "drawer_id")
    private Long drawerId;

    /**
     * Child controls of the same type, nested to any depth. copy() rebuilds this list recursively.
     */
    @JSONField(name = "drawer_list")
    private List<HmVirtualViewBean> drawerList;

    @JSONField(name = "cross_pic_rocker_direction")
    private String crossPicRockerDirection;

    /**
     * Each image comes as a group of three fields: a name, an "_MD5" value and an "_url" value,
     * for selected, unselected, center and cross-rocker-direction images. copy() carries all
     * twelve across.
     */
    @JSONField(name = "pic_selected")
    private String picSelected;

    @JSONField(name = "pic_unselected")
    private String picUnselected;

    @JSONField(name = "cross_pic_rocker_direction_MD5")
    private String crossPicRockerDirectionMD5;

    @JSONField(name = "cross_pic_rocker_direction_url")
    private String crossPicRockerDirectionUrl;

    @JSONField(name = "hide_text")
    private boolean hideText;

    /**
     * The JSON key says "rocker" while the field and its accessors say "Rocket". Keep the
     * annotation if the field is renamed, or "text_rocker_center" will stop mapping.
     */
    @JSONField(name = "text_rocker_center")
    private String textRocketCenter;

    @JSONField(name = "pic_unselected_url")
    private String picUnselectedUrl;

    @JSONField(name = "pic_selected_url")
    private String picSelectedUrl;

    @JSONField(name = "pic_center")
    private String picCenter;

    @JSONField(name = "pic_center_MD5")
    private String picCenterMD5;

    @JSONField(name = "pic_center_url")
    private String picCenterUrl;

    @JSONField(name = "pic_unselected_MD5")
    private String picUnselectedMD5;

    @JSONField(name = "pic_selected_MD5")
    private String picSelectedMD5;

    //drawer最后选中的边框颜色
    private String drawerSelectedBorderColor;

    /**
     * 鼠标悬浮指针灵敏度
     */
    @JSONField(name = "sens")
    private Float sensitivity;

    /**
     * Excluded from both serialization and deserialization, so it exists only at runtime and is
     * never read from or written to JSON. copy() still carries it to the new bean.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean sensitivityFnBtnChecked;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Callers never get null from this getter: a missing name comes back as "". The field itself
     * stays null, and toString prints it as null.
     */
    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Negative values fall back to 1, while zero and positive values pass through, so a stored
     * -0.5 reads as 1 and 0 reads as 0.
     */
    public float getScale() {
        if (scale < 0) {
            return 1;
        }
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KeysDTO> getKeys() {
        return keys;
    }

    public void setKeys(List<KeysDTO> keys) {
        this.keys = keys;
    }

    public PositionDTO getPosition() {
        return position;
    }

    public void setPosition(PositionDTO position) {
        this.position = position;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean getHideText() {
        return hideText;
    }

    public String getTextRocketCenter() {
        return textRocketCenter;
    }

    public String getPicSelectedMD5() {
        return picSelectedMD5;
    }

    public String getPicUnselectedMD5() {
        return picUnselectedMD5;
    }

    public String getPicSelected() {
        return picSelected;
    }

    public String getPicUnselected() {
        return picUnselected;
    }

    public String getCrossPicRockerDirection() {
        return crossPicRockerDirection;
    }

    public String getCrossPicRockerDirectionMD5() {
        return crossPicRockerDirectionMD5;
    }

    public void setCrossPicRockerDirectionMD5(String crossPicRockerDirectionMD5) {
        this.crossPicRockerDirectionMD5 = crossPicRockerDirectionMD5;
    }

    public String getCrossPicRockerDirectionUrl() {
        return crossPicRockerDirectionUrl;
    }

    public void setCrossPicRockerDirectionUrl(String crossPicRockerDirectionUrl) {
        this.crossPicRockerDirectionUrl = crossPicRockerDirectionUrl;
    }

    public String getPicUnselectedUrl() {
        return picUnselectedUrl;
    }

    public void setPicUnselectedMD5(String picUnselectedMD5) {
        this.picUnselectedMD5 = picUnselectedMD5;
    }

    public void setPicUnselectedUrl(String picUnselectedUrl) {
        this.picUnselectedUrl = picUnselectedUrl;
    }

    public String getPicSelectedUrl() {
        return picSelectedUrl;
    }

    public void setPicSelectedMD5(String picSelectedMD5) {
        this.picSelectedMD5 = picSelectedMD5;
    }

    public void setPicSelectedUrl(String picSelectedUrl) {
        this.picSelectedUrl = picSelectedUrl;
    }

    public void setTextRocketCenter(String textRocketCenter) {
        this.textRocketCenter = textRocketCenter;
    }

    public void setHideText(boolean hideText) {
        this.hideText = hideText;
    }

    public void setCrossPicRockerDirection(String crossPicRockerDirection) {
        this.crossPicRockerDirection = crossPicRockerDirection;
    }

    public void setPicUnselected(String picUnselected) {
        this.picUnselected = picUnselected;
    }

    public void setPicSelected(String picSelected) {
        this.picSelected = picSelected;
    }

    public List<HmVirtualViewBean> getDrawerList() {
        return drawerList;
    }

    public void setDrawerList(List<HmVirtualViewBean> drawerList) {
        this.drawerList = drawerList;
    }

    public Long getDrawerId() {
        return drawerId;
    }

    public void setDrawerId(Long drawerId) {
        this.drawerId = drawerId;
    }

    public String getPicCenter() {
        return picCenter;
    }

    public void setPicCenter(String picCenter) {
        this.picCenter = picCenter;
    }

    public String getPicCenterMD5() {
        return picCenterMD5;
    }

    public void setPicCenterMD5(String picCenterMD5) {
        this.picCenterMD5 = picCenterMD5;
    }

    public String getPicCenterUrl() {
        return picCenterUrl;
    }

    public void setPicCenterUrl(String picCenterUrl) {
        this.picCenterUrl = picCenterUrl;
    }

    public String getDrawerSelectedBorderColor() {
        return drawerSelectedBorderColor;
    }

    public void setDrawerSelectedBorderColor(String drawerSelectedBorderColor) {
        this.drawerSelectedBorderColor = drawerSelectedBorderColor;
    }

    public Float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(Float sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * 深拷贝
     */
    public HmVirtualViewBean copy() {
        // When the source is incomplete, this freshly created bean is dropped and null is returned
        // instead.
        HmVirtualViewBean hmVirtualViewBean = new HmVirtualViewBean();
        // these key types need no keys, only a position
        if (keyType == 13 || keyType == -2 || keyType == -1) {
            // For key types 13, -2 and -1, only a missing position makes the copy fail.
            if (position == null) {
                return null;
            }
        } else {
            // Every other key type needs both a position and keys. For example, keyType 0 with a
            // position but null keys yields null.
            if (position == null || keys == null) {
                return null;
            }
        }
        hmVirtualViewBean.setName(name);
        hmVirtualViewBean.setKeyType(keyType);
        hmVirtualViewBean.setSendType(sendType);
        hmVirtualViewBean.setScale(scale);
        hmVirtualViewBean.setSensitivity(sensitivity);
        hmVirtualViewBean.sensitivityFnBtnChecked = sensitivityFnBtnChecked;
        hmVirtualViewBean.setUuid(uuid);
        hmVirtualViewBean.setDrawerId(drawerId);
        hmVirtualViewBean.setPicCenter(picCenter);
        hmVirtualViewBean.setPicCenterMD5(picCenterMD5);
        hmVirtualViewBean.setPicCenterUrl(picCenterUrl);

        // A new PositionDTO is created so that moving or resizing the copy leaves the source's
        // position untouched. The guards above already returned when position was null.
        PositionDTO positionDTO = new PositionDTO();
        if (position != null) {
            positionDTO.setX(position.getX());
            positionDTO.setY(position.getY());
            positionDTO.setH(position.getH());
            positionDTO.setW(position.getW());
        } else {
            positionDTO.setX(0.5);
            positionDTO.setY(0.5);
            positionDTO.setW(108);
            positionDTO.setH(108);
        }
        hmVirtualViewBean.setPosition(positionDTO);
        // Each key is rebuilt as a new KeysDTO holding the same key and code, so edits to the
        // copy's keys do not reach the source. Keys can be null here only for the three exempt key
        // types, and then the copy's keys stay null.
        if (keys != null) {
            List<KeysDTO> kDataList = new ArrayList<>();
            for (KeysDTO k : keys) {
                KeysDTO keysDTO = new KeysDTO();
                keysDTO.setCode(k.getCode());
                keysDTO.setKey(k.getKey());
                kDataList.add(keysDTO);
            }
            hmVirtualViewBean.setKeys(kDataList);
        }
        hmVirtualViewBean.setPicSelected(picSelected);
        hmVirtualViewBean.setPicSelectedMD5(picSelectedMD5);
        hmVirtualViewBean.setPicSelectedUrl(picSelectedUrl);
        hmVirtualViewBean.setPicUnselected(picUnselected);
        hmVirtualViewBean.setPicUnselectedMD5(picUnselectedMD5);
        hmVirtualViewBean.setPicUnselectedUrl(picUnselectedUrl);
        hmVirtualViewBean.setCrossPicRockerDirection(crossPicRockerDirection);
        hmVirtualViewBean.setCrossPicRockerDirectionMD5(crossPicRockerDirectionMD5);
        hmVirtualViewBean.setCrossPicRockerDirectionUrl(crossPicRockerDirectionUrl);
        hmVirtualViewBean.setTextRocketCenter(textRocketCenter);
        hmVirtualViewBean.setHideText(hideText);
        hmVirtualViewBean.setDrawerSelectedBorderColor(drawerSelectedBorderColor);
        // Children are copied recursively, and null entries stay null. A child whose own copy()
        // fails also becomes null. For example, a child with keyType 0 and no keys turns into a
        // null slot, so the copied list keeps its size but can hold more nulls than the source.
        if (drawerList != null) {
            List<HmVirtualViewBean> list = new ArrayList<>();
            for (HmVirtualViewBean viewBean : drawerList) {
                list.add(viewBean == null ? null : viewBean.copy());
            }
            hmVirtualViewBean.setDrawerList(list);
        }
        return hmVirtualViewBean;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields. Among those left out are the selected, unselected
        // and cross-rocker image names and MD5 values, hideText, sensitivity and sendType's
        // companion flags.
        return "HmVirtualViewBean{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", keys=" + keys +
                ", position=" + position +
                ", keyType=" + keyType +
                ", sendType=" + sendType +
                ", scale=" + scale +
                ", drawerId=" + drawerId +
                ", drawerList=" + drawerList +
                ", picCenter='" + picCenter + '\'' +
                ", picCenterMD5='" + picCenterMD5 + '\'' +
                ", picCenterUrl='" + picCenterUrl + '\'' +
                ", picSelectedUrl='" + picSelectedUrl + '\'' +
                ", picUnselectedUrl='" + picUnselectedUrl + '\'' +
                ", crossPicRockerDirectionUrl='" + crossPicRockerDirectionUrl + '\'' +
                '}';
    }

    /**
     * One key binding: a string "k" and an integer "c". copy() duplicates it field by field, so
     * any field added here must also be added there.
     */
    public static class KeysDTO {
        @JSONField(name = "k")
        private String key;

        @JSONField(name = "c")
        private int code;

        public KeysDTO() {
        }

        public KeysDTO(String key, int code) {
            this.key = key;
            this.code = code;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "KeysDTO{" +
                    "key='" + key + '\'' +
                    ", code=" + code +
                    '}';
        }
    }

    /**
     * x and y are doubles while w and h are ints. With no annotations, they map to JSON keys named
     * exactly x, y, w and h.
     */
    public static class PositionDTO {
        private double x;
        private double y;

        private int w;
        private int h;

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        @Override
        public String toString() {
            return "PositionDTO{" +
                    "x=" + x +
                    ", y=" + y +
                    ", w=" + w +
                    ", h=" + h +
                    '}';
        }
    }
}
