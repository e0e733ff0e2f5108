/*
 * Holds a list of widget beans from Content.DataBean; the getter returns null until the setter has
 * been called.
 */
package com.galmenia.MVPX.bean;

import java.util.List;

public class TypeSeven {

    private List<Content.DataBean.WidgetsBean> widgetsBeanList;

    public List<Content.DataBean.WidgetsBean> getWidgetsBeanList() {
        return widgetsBeanList;
    }

    public void setWidgetsBeanList(List<Content.DataBean.WidgetsBean> widgetsBeanList) {
        this.widgetsBeanList = widgetsBeanList;
    }
}
