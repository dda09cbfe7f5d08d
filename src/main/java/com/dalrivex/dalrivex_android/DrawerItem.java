package com.dalrivex.dalrivex_android;

//one row of the navigation drawer: its name and icon
public class DrawerItem {
    private String ItemName;
    private int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.ItemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
