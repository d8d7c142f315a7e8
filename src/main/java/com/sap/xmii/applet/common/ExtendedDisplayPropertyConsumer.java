/*
 * Declares accessors for extra display settings: initial update, refresh rate, auto refresh, menu,
 * date format, locale formatting and server time zone.
 */
package com.sap.xmii.applet.common;

/** Extra display properties.
 */
public interface ExtendedDisplayPropertyConsumer extends DisplayPropertyConsumer {
    void setInitialUpdate(boolean initialUpdate);

    boolean isInitialUpdate();

    void setRefreshRate(int refreshRate);

    int getRefreshRate();

    void setAutoRefresh(boolean autoRefresh);

    boolean isAutoRefresh();

    void setEnableMenu(boolean enableMenu);

    boolean isEnableMenu();

    void setDateFormat(String format);

    String getDateFormat();

    void setUseLocaleFormat(boolean useLocale);

    boolean isUseLocaleFormat();

    void setUseServerTimeZone(boolean useServerTimeZone);

    boolean isUseServerTimeZone();
}
