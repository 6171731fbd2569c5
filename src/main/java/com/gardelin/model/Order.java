/*
 * Holds one order as deserialized from the order lists, and moves it between screens as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: the id, then fourteen ints, twelve strings, the two Java-serialized item lists and
 * isFresh. Takeaway items sit in foods and fresh items in goodsBeenList, which is filled from the
 * JSON key goods. Only state and isFresh have setters, so the app can change them locally after
 * loading.
 */
package com.gardelin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Order of the order lists (takeaway user/orders, fresh user/fresh/orders); travels as the Parcelable "order".
 * Amounts are in fen. A non-null goods list marks a fresh order; isFresh is set by the app, not the server.
 */
public class Order implements Parcelable {

    private String id;

    public String getId() {
        return id;
    }

    private int state;

    public int getState() {
        return state;
    }

    /**
     * Lets a screen update the status locally, for example after a cancel or confirm call, without
     * reloading the list.
     */
    public void setState(int state) {
        this.state = state;
    }

    private int is_pay;

    public int getIs_pay() {
        return is_pay;
    }

    private int is_deliver;

    public int getIs_deliver() {
        return is_deliver;
    }

    private int is_rate;

    public int getIs_rate() {
        return is_rate;
    }

    private int payment_way;

    public int getPayment_way() {
        return payment_way;
    }

    private int disamount;

    public int getDisamount() {
        return disamount;
    }

    /**
     * Integer code for the kind of discount that disamount applies.
     */
    private int disamount_type;

    public int getDisamount_type() {
        return disamount_type;
    }

    private int no_delivery_fee;

    public int getNo_delivery_fee() {
        return no_delivery_fee;
    }

    private int delivery_fee;

    public int getDelivery_fee() {
        return delivery_fee;
    }

    private int amount;

    public int getAmount() {
        return amount;
    }

    private int courier_fee;

    public int getCourier_fee() {
        return courier_fee;
    }

    private int package_fee;

    public int getPackage_fee() {
        return package_fee;
    }

    private int merchant_id;

    public int getMerchant_id() {
        return merchant_id;
    }

    private int agent_id;

    public int getAgent_id() {
        return agent_id;
    }

    private String merchant_name;

    public String getMerchant_name() {
        return merchant_name;
    }

    private String merchant_mobile;

    public String getMerchant_mobile() {
        return merchant_mobile;
    }

    private String merchant_address;

    public String getMerchant_address() {
        return merchant_address;
    }

    private String courier_realname;

    public String getCourier_realname() {
        return courier_realname;
    }

    private String courier_mobile;

    public String getCourier_mobile() {
        return courier_mobile;
    }

    /**
     * Kept next to courier_mobile as the server sends it; both are read through plain getters.
     */
    private String courier_mobile_encrypt;

    public String getCourier_mobile_encrypt() {
        return courier_mobile_encrypt;
    }

    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    private String user_mobile;

    public String getUser_mobile() {
        return user_mobile;
    }

    private String user_address;

    public String getUser_address() {
        return user_address;
    }

    private String memo;

    public String getMemo() {
        return memo;
    }

    private String payment_type_text;

    public String getPayment_type_text() {
        return payment_type_text;
    }

    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

    private ArrayList<FoodsBean> foods;

    public ArrayList<FoodsBean> getFoods() {
        return foods;
    }

    /**
     * Mapped from the JSON key goods. When the server omits it the field stays null, and that null
     * is what marks a takeaway order.
     */
    @SerializedName("goods")
    private ArrayList<GoodsBean> goodsBeenList;

    public ArrayList<GoodsBean> getGoodsBeenList() {
        return goodsBeenList;
    }

    /**
     * Starts at 0 and is never filled from the server; only setIsFresh changes it.
     */
    private int isFresh;

    public int getIsFresh() {
        return isFresh;
    }

    public void setIsFresh(int isFresh) {
        this.isFresh = isFresh;
    }

    public Order() {
    }

    /**
     * Reads the fields in write order. Inserting or moving one read without the matching write
     * shifts every later field. The casts are unchecked because readSerializable returns a plain
     * Serializable.
     */
    @SuppressWarnings("unchecked")
    protected Order(Parcel in) {
        id = in.readString();
        state = in.readInt();
        is_pay = in.readInt();
        is_deliver = in.readInt();
        is_rate = in.readInt();
        payment_way = in.readInt();
        disamount = in.readInt();
        disamount_type = in.readInt();
        no_delivery_fee = in.readInt();
        delivery_fee = in.readInt();
        amount = in.readInt();
        courier_fee = in.readInt();
        package_fee = in.readInt();
        merchant_id = in.readInt();
        agent_id = in.readInt();
        merchant_name = in.readString();
        merchant_mobile = in.readString();
        merchant_address = in.readString();
        courier_realname = in.readString();
        courier_mobile = in.readString();
        courier_mobile_encrypt = in.readString();
        user_name = in.readString();
        user_mobile = in.readString();
        user_address = in.readString();
        memo = in.readString();
        payment_type_text = in.readString();
        created_at = in.readString();
        // writeSerializable and readSerializable carry a null list through as null, so the null
        // test on goodsBeenList still works after unparcelling.
        foods = (ArrayList<FoodsBean>) in.readSerializable();
        goodsBeenList = (ArrayList<GoodsBean>) in.readSerializable();
        isFresh = in.readInt();
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a field added here must be
     * added at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(state);
        dest.writeInt(is_pay);
        dest.writeInt(is_deliver);
        dest.writeInt(is_rate);
        dest.writeInt(payment_way);
        dest.writeInt(disamount);
        dest.writeInt(disamount_type);
        dest.writeInt(no_delivery_fee);
        dest.writeInt(delivery_fee);
        dest.writeInt(amount);
        dest.writeInt(courier_fee);
        dest.writeInt(package_fee);
        dest.writeInt(merchant_id);
        dest.writeInt(agent_id);
        dest.writeString(merchant_name);
        dest.writeString(merchant_mobile);
        dest.writeString(merchant_address);
        dest.writeString(courier_realname);
        dest.writeString(courier_mobile);
        dest.writeString(courier_mobile_encrypt);
        dest.writeString(user_name);
        dest.writeString(user_mobile);
        dest.writeString(user_address);
        dest.writeString(memo);
        dest.writeString(payment_type_text);
        dest.writeString(created_at);
        // Java serialization of these ArrayLists needs FoodsBean and GoodsBean to be Serializable.
        dest.writeSerializable(foods);
        dest.writeSerializable(goodsBeenList);
        dest.writeInt(isFresh);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when it unparcels an Order from an Intent or Bundle.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * One takeaway line item; count times price, both in fen, gives that line's total.
     */
    public static class FoodsBean implements Serializable {

        private int food_id;

        public int getFood_id() {
            return food_id;
        }

        private int type_id;

        public int getType_id() {
            return type_id;
        }

        private String name;

        public String getName() {
            return name;
        }

        private String unit;

        public String getUnit() {
            return unit;
        }

        private int count;

        public int getCount() {
            return count;
        }

        private int price;

        public int getPrice() {
            return price;
        }

    }

    /**
     * One fresh-goods line item. It has no ids, unlike FoodsBean, only name, unit, count and
     * price.
     */
    public static class GoodsBean implements Serializable {

        private String name;

        public String getName() {
            return name;
        }

        private String unit;

        public String getUnit() {
            return unit;
        }

        private int count;

        public int getCount() {
            return count;
        }

        private int price;

        public int getPrice() {
            return price;
        }

    }

}
