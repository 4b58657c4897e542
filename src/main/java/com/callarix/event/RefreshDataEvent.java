package com.callarix.event;

/**
 * 刷新数据: 由登录、切换城市或位置变化引起
 */
public class RefreshDataEvent {

    public enum EventType {
        login, changeCity, locationChange
    }

    public final EventType type;

    public RefreshDataEvent(EventType type) {
        this.type = type;
    }

    public boolean isLoginTrigger() {
        return type == EventType.login;
    }

    public boolean isChangeCityTrigger() {
        return type == EventType.changeCity;
    }

    public boolean isLocationChangeTrigger() {
        return type == EventType.locationChange;
    }
}
