/*
 * Assembles an order on the client through its setters and carries it to the payment step as a
 * Parcelable. The Parcel constructor reads in exactly the order writeToParcel writes: the long id,
 * nine ints, two strings, then the two typed lists. The lists use writeTypedList and
 * createTypedArrayList, so OrderFoodsBean and the fresh-side GoodsBean each supply their own
 * CREATOR. A null list is written as a null marker and comes back null.
 */
package com.gardelin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardelin.fresh.db.domain.GoodsBean;

import java.util.ArrayList;

/**
 * Order being submitted (posted as JSON to user/orders) and paid; travels as the Parcelable "order".
 * Amounts are in fen. Takeaway orders fill foods, fresh orders goodsBeenList.
 */
public class PostOrders implements Parcelable {

    /**
     * Stored as a long; Order keeps its id as a String, so the two are not interchangeable.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Has a setter but no getter: the value only leaves the app through serialization or the
     * Parcel.
     */
    private int price;

    public void setPrice(int price) {
        this.price = price;
    }

    private int merchant_id;

    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    /**
     * Like the other setter-only fields below, this one is set before posting and read by no
     * getter.
     */
    private int user_id;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    private int address_id;

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    private int agent_id;

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    private int payment_way;

    public void setPayment_way(int payment_way) {
        this.payment_way = payment_way;
    }

    private int payment_type;

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    private int terminal;

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    private String merchant_name;

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    private String memo;

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Takeaway lines; a fresh order leaves this null.
     */
    private ArrayList<OrderFoodsBean> foods;

    public ArrayList<OrderFoodsBean> getFoods() {
        return foods;
    }

    public void setFoods(ArrayList<OrderFoodsBean> foods) {
        this.foods = foods;
    }

    /**
     * Fresh lines of the fresh module's GoodsBean type; a takeaway order leaves this null.
     */
    private ArrayList<GoodsBean> goodsBeenList;

    public ArrayList<GoodsBean> getGoodsBeenList() {
        return goodsBeenList;
    }

    public void setGoodsBeenList(ArrayList<GoodsBean> goodsBeenList) {
        this.goodsBeenList = goodsBeenList;
    }

    public PostOrders() {
    }

    /**
     * Reads the fields in write order. Changing either this constructor or writeToParcel alone
     * corrupts every field after the change.
     */
    protected PostOrders(Parcel in) {
        id = in.readLong();
        amount = in.readInt();
        price = in.readInt();
        merchant_id = in.readInt();
        user_id = in.readInt();
        address_id = in.readInt();
        agent_id = in.readInt();
        payment_way = in.readInt();
        payment_type = in.readInt();
        terminal = in.readInt();
        merchant_name = in.readString();
        memo = in.readString();
        // createTypedArrayList returns null when writeTypedList wrote a null list, so the null
        // that tells the order type apart survives.
        foods = in.createTypedArrayList(OrderFoodsBean.CREATOR);
        goodsBeenList = in.createTypedArrayList(GoodsBean.CREATOR);
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(amount);
        dest.writeInt(price);
        dest.writeInt(merchant_id);
        dest.writeInt(user_id);
        dest.writeInt(address_id);
        dest.writeInt(agent_id);
        dest.writeInt(payment_way);
        dest.writeInt(payment_type);
        dest.writeInt(terminal);
        dest.writeString(merchant_name);
        dest.writeString(memo);
        // Writes each element with its own writeToParcel, after a null or length marker for the
        // list.
        dest.writeTypedList(foods);
        dest.writeTypedList(goodsBeenList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild the order passed to the payment screen.
     */
    public static final Creator<PostOrders> CREATOR = new Creator<PostOrders>() {
        @Override
        public PostOrders createFromParcel(Parcel source) {
            return new PostOrders(source);
        }

        @Override
        public PostOrders[] newArray(int size) {
            return new PostOrders[size];
        }
    };

    /**
     * One takeaway line of a submitted order. It is built through setters from the cart and
     * parcelled field by field: name, food_id, count, type_id, type_name.
     */
    public static class OrderFoodsBean implements Parcelable {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private int food_id;

        public void setFood_id(int food_id) {
            this.food_id = food_id;
        }

        private int count;

        public void setCount(int count) {
            this.count = count;
        }

        private int type_id;

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        private String type_name;

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public OrderFoodsBean() {
        }

        /**
         * Reads in the same order as the nested writeToParcel writes.
         */
        protected OrderFoodsBean(Parcel in) {
            name = in.readString();
            food_id = in.readInt();
            count = in.readInt();
            type_id = in.readInt();
            type_name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(food_id);
            dest.writeInt(count);
            dest.writeInt(type_id);
            dest.writeString(type_name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by PostOrders' createTypedArrayList to rebuild each line.
         */
        public static final Creator<OrderFoodsBean> CREATOR = new Creator<OrderFoodsBean>() {
            @Override
            public OrderFoodsBean createFromParcel(Parcel source) {
                return new OrderFoodsBean(source);
            }

            @Override
            public OrderFoodsBean[] newArray(int size) {
                return new OrderFoodsBean[size];
            }
        };

    }

}
