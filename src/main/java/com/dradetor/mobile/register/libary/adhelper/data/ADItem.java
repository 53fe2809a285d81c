/*
 * Builds one display item from a comma-separated line and a folder, turning field 0 into an image
 * file name of the form "<name>-640-100.png" and a full path under that folder. The item can be
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the seven fields in the same order. Getters and setters read and replace
 * the fields directly.
 */
package com.dradetor.mobile.register.libary.adhelper.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 傳入字串以逗號分隔
 * ,   [0]:檔名
 * ,   [1]:順序
 * ,   [2]:第一次顯示
 * ,   [3]:顯示機率
 * ,   [4]:點擊類型
 * ,   [5]:內容
 * , 圖片檔名爲：檔名-640-100.png
 */

public class ADItem implements Parcelable {
    private String fileName;//圖檔檔名
    private String fullPahtFileName;//完整路徑檔名
    private int indexOrder;//順序
    private int firstShow;//第一次顯示
    private int showPercent;//顯示機率
    private int clickType;//點擊類型
    private String toDo;//內容

    public ADItem() {
    }

    /**
     * Needs at least six fields, or an ArrayIndexOutOfBoundsException is thrown, and fields 1 to 4
     * must be integers, or a NumberFormatException is thrown. Any text after a sixth comma is
     * dropped, so the content field cannot hold a comma. split also drops trailing empty strings,
     * so an empty content field at the end leaves five entries and throws. Example:
     * "abc,2,1,50,3,xyz" with folder "/data/ads" gives fileName "abc-640-100.png" and path
     * "/data/ads/abc-640-100.png".
     */
    public ADItem(String line, String folder) {
        String[] Filed = line.split(",");

        fileName = (String.format("%s-640-100.png", Filed[0]));
        // The folder is joined with a single "/" and is not checked, so a folder ending in "/"
        // gives a doubled separator.
        fullPahtFileName = (String.format("%s/%s",folder, fileName));

        indexOrder = (Integer.parseInt(Filed[1]));
        firstShow = (Integer.parseInt(Filed[2]));

        showPercent = (Integer.parseInt(Filed[3]));
        clickType = (Integer.parseInt(Filed[4]));
        toDo = (Filed[5]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.fullPahtFileName);
        dest.writeInt(this.indexOrder);
        dest.writeInt(this.firstShow);
        dest.writeInt(this.showPercent);
        dest.writeInt(this.clickType);
        dest.writeString(this.toDo);
    }

    private ADItem(Parcel in) {
        this.fileName = in.readString();
        this.fullPahtFileName = in.readString();
        this.indexOrder = in.readInt();
        this.firstShow = in.readInt();
        this.showPercent = in.readInt();
        this.clickType = in.readInt();
        this.toDo = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds ADItem objects or
     * arrays from a Parcel.
     */
    public static final Creator<ADItem> CREATOR = new Creator<ADItem>() {
        @Override
        public ADItem createFromParcel(Parcel source) {
            return new ADItem(source);
        }

        @Override
        public ADItem[] newArray(int size) {
            return new ADItem[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFullPahtFileName() {
        return fullPahtFileName;
    }

    public void setFullPahtFileName(String fullPahtFileName) {
        this.fullPahtFileName = fullPahtFileName;
    }

    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public void setFirstShow(int firstShow) {
        this.firstShow = firstShow;
    }

    public int getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(int showPercent) {
        this.showPercent = showPercent;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getToDo() {
        return toDo;
    }

    public void setToDo(String toDo) {
        this.toDo = toDo;
    }
}
