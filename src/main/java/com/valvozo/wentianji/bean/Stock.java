/*
 * Parcelable bean for one stock, holding its code, the code's name and a display name. CREATOR
 * routes Android's unparcelling to the Parcel constructor, which reads values back purely by
 * position.
 */
package com.valvozo.wentianji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Stock implements Parcelable {
    
    //股票代码
    private String stockCode;
    //stockCode的中文名称
    private String codeName;
    //股票显示名称
    private String stockName;
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockCode);
        dest.writeString(codeName);
        dest.writeString(stockName);
    }
    
    public Stock() {
        super();
    }
    
    /**
     * Must read in exactly the order writeToParcel writes (stockCode, codeName, stockName);
     * reordering either side silently swaps field values.
     */
    public Stock(Parcel source) {
        stockCode = source.readString();
        codeName = source.readString();
        stockName = source.readString();
    }
    
    public String getStockCode() {
        return stockCode;
    }
    
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }
    
    public String getCodeName() {
        return codeName;
    }
    
    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }
    
    public String getStockName() {
        return stockName;
    }
    
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
    
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {

        @Override
        public Stock createFromParcel(Parcel source) {
            return new Stock(source);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
    
    /**
     * Two stocks are equal when both stockCode and stockName match; codeName is ignored. The
     * argument's getters are dereferenced first, so a null code or name on the argument throws
     * NullPointerException instead of returning false.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null && object instanceof Stock) {
            Stock stock = (Stock) object;
            if (stock.getStockCode().equals(getStockCode()) && stock.getStockName().equals(getStockName())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "{Stock [stockCode=" + stockCode + ", codeName=" + codeName + ", stockName=" + stockName + "]}";
    }
    
    
}
