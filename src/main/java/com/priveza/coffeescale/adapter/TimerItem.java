package com.priveza.coffeescale.adapter;

/** One brewing method row: its shown name and icon. */
public class TimerItem {
    public String name;
    public int icon;

    public TimerItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
