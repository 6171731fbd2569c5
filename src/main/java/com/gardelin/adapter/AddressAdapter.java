/*
 * Feeds a list of Address objects into list rows, each showing the address with its number, a
 * contact line and a default marker. Each row's edit icon opens AddAddressActivity with that
 * address attached. When the adapter is built in select mode, tapping a row instead hands the
 * address back to the launching ReceiveAddrActivity as its result and closes it. Row widgets are
 * looked up once per inflated view and cached in a holder stored in the view's tag.
 */
package com.gardelin.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.address.AddAddressActivity;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.model.Address;

import java.io.Serializable;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private List<Address> addresses;
    private LayoutInflater inflater;
    private ReceiveAddrActivity activity;
    private boolean selectMode = false;
    private Intent intent;


    public AddressAdapter(ReceiveAddrActivity activity, List<Address> addresses, boolean selectMode) {
        this.selectMode = selectMode;
        this.activity = activity;
        this.addresses = addresses;

        inflater = LayoutInflater.from(this.activity);
        intent = new Intent();


    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a layout is inflated only when the list offers no old row, and a
        // reused row is fully rebound below.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.layout_address_content, null);
        }
        AddressViewHolder holder = AddressViewHolder.from(convertView);
        Address address = addresses.get(position);

        // Only state 1 marks the default address; any other value hides the tag.
        holder.defaultTag.setVisibility(address.getState() == 1 ? View.VISIBLE : View.GONE);
        holder.addressText.setText(address.getAddress() + " " + address.getNr());
        // The contact line needs both a name and a mobile number, and if either is empty a
        // fallback message is shown instead. Sex 1 adds 先生 after the name and any other value adds
        // 女士.
        holder.contactText.setText(!TextUtils.isEmpty(address.getRealname())
                && !TextUtils.isEmpty(address.getMobile())
                ? (address.getRealname() + "  " + (address.getSex() == 1 ? "先生" : "女士") + "  " + address.getMobile())
                : "无效的姓名或电话");

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // it now shows, not the one it was created for.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra("TAG", "1");
                // The address is sent as a Serializable extra under "Address", with "TAG" set to
                // "1", for AddAddressActivity to read.
                intent.putExtra("Address", (Serializable) addresses.get(position));
                intent.setClass(activity, AddAddressActivity.class);
                activity.startActivity(intent);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the chosen address is returned to the calling screen
                if (selectMode) {
                    Address addr = addresses.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("addr", addr);
                    // The calling screen receives result code 200 with the address under "addr".
                    // Outside select mode a row tap does nothing.
                    activity.setResult(200, intent);
                    activity.finish();
                }

            }
        });


        return convertView;
    }


    static class AddressViewHolder {
        TextView addressText;
        RelativeLayout contentLayout;
        TextView contactText;
        TextView defaultTag;
        ImageView editButton;


        public AddressViewHolder(View view) {
            addressText = (TextView) view.findViewById(R.id.txt1);
            contactText = (TextView) view.findViewById(R.id.txt2);
            defaultTag = (TextView) view.findViewById(R.id.tv_defult);
            editButton = (ImageView) view.findViewById(R.id.iv_modify);
            contentLayout = (RelativeLayout) view.findViewById(R.id.ll_address_content);
        }


        /**
         * Returns the holder cached in the view's tag, creating and storing one on first use so
         * the findViewById lookups run once per row view.
         */
        public static AddressViewHolder from(View v) {
            AddressViewHolder holder = (AddressViewHolder) v.getTag();
            if (holder == null) {
                holder = new AddressViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        }


    }


}
