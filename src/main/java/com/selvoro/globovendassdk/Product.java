/*
 * Carries one product's store listing data together with its purchase and provisioning state, and
 * can cross Android component boundaries as a Parcelable. The constructor sets every field except
 * mProvisioned, which starts false. mProvisioned changes only through setProvisioned or when a
 * Parcel is read. writeToParcel and the Parcel constructor handle the seven strings and then the
 * two flags in the same order. Each flag is written as one byte, where nonzero means true, so both
 * methods must change together whenever a field is added or moved.
 */
package com.selvoro.globovendassdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Produto com seus dados de loja e estados de compra e provisionamento.
 */
final public class Product implements Parcelable {

    private String mProductId;
    private String mType;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mPurchaseToken;
    private String mOrderId;
    private boolean mPurchased;
    private boolean mProvisioned;

    public Product(String productId, String type, String price,
            String title, String description, String purchaseToken, String orderId, boolean purchased) {
        mProductId = productId;
        mType = type;
        mPrice = price;
        mTitle = title;
        mDescription = description;
        mPurchaseToken = purchaseToken;
        mOrderId = orderId;
        mPurchased = purchased;
    }

    /**
     * Reads the seven strings and then the purchased and provisioned bytes, matching
     * writeToParcel.
     */
    public Product(Parcel in) {
        mProductId = in.readString();
        mType = in.readString();
        mPrice = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mPurchaseToken = in.readString();
        mOrderId = in.readString();
        mPurchased = in.readByte() != 0;
        mProvisioned = in.readByte() != 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public void setPurchased(boolean purchased) {
        mPurchased = purchased;
    }

    public boolean isProvisioned() {
        return mProvisioned;
    }

    public void setProvisioned(boolean provisioned) {
        mProvisioned = provisioned;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mProductId);
        dest.writeString(mType);
        dest.writeString(mPrice);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mPurchaseToken);
        dest.writeString(mOrderId);
        // Purchased must be written before provisioned, because the Parcel constructor reads the
        // two bytes in that order.
        dest.writeByte((byte) (mPurchased ? 1 : 0));
        dest.writeByte((byte) (mProvisioned ? 1 : 0));
    }
}
