package com.bratero.shop.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZCountry;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Address selector adapter
 *
 */
public class FZAddressAdapter implements View.OnClickListener {
    /**
     * Address boxes alternate between two columns. One trailing "add" box follows the last
     * address.
     */
    private List<FZAddress> _addresses;
    private FZOnAddressClickListener _listener;
    private LayoutInflater inflater;
    private ViewGroup _column1;
    private ViewGroup _column2;
    /**
     * -1 means no address is selected.
     */
    private int _selectedItem;
    private Map<String, FZCountry> _countries;

    /**
     * Creates a new Address Adapter
     * @param activity the parent activity.
     * @param addresses the list of address to choose.
     */
    public FZAddressAdapter(Activity activity, List<FZAddress> addresses) {
        inflater = LayoutInflater.from(activity);
        _addresses = addresses;
        _column1 = (ViewGroup) activity.findViewById(FZTools.getId("fz_address_linear1"));
        _column2 = (ViewGroup) activity.findViewById(FZTools.getId("fz_address_linear2"));
        _selectedItem = -1;
        _countries = FZShopManager.getInstance().getShop().getCountries();
    }

    /**
     * Current address selection listener
     *
     */
    public interface FZOnAddressClickListener {
        /**
         * Called when an address in the list is selected
         * @param address the address
         */
        public void onFZAddressClick(FZAddress address);

        /**
         * Called when the modify button is pressed in one address
         * @param itemId the address position in the list
         * @param address the address
         */
        public void onFZAddressModifyClick(int itemId, FZAddress address);

        /**
         * Called when the add address button is pressed
         */
        public void onFZAddressAddClick();
    }

    /**
     * Sets the address selection listener
     * @param listener the address selection listener
     */
    public FZAddressAdapter setListener(FZOnAddressClickListener listener) {
        _listener = listener;
        return this;
    }

    /**
     * Set the current address list
     * @param addresses the address list
     * @return this adapter
     */
    public FZAddressAdapter setAddresses(List<FZAddress> addresses) {
        // The list is only stored here. setLayout must be called to show it.
        _addresses = addresses;
        return this;
    }

    private int getCount() {
        // One extra slot for the "add" box, which sits at position == number of addresses.
        return _addresses.size() + 1;
    }

    /**
     * Clears the current address information
     */
    public void clear() {
        _selectedItem = -1;
        _addresses = new ArrayList<FZAddress>();
        setLayout();
    }

    /**
     * Validates currently selected address
     * @return true if the address is valid
     */
    public boolean isSelectedAddressValid() {
        // A selection left beyond the end of a shorter list is dropped.
        if (_selectedItem >= _addresses.size()) {
            _selectedItem = -1;
        }
        if (_selectedItem < 0) {
            return false;
        }
        return _selectedItem >= 0 && isAddressValid(_addresses.get(_selectedItem));
    }

    private boolean isAddressValid(FZAddress address) {
        // The country id is turned into a string to match the map's keys. The country must be
        // present in the map.
        String country = String.valueOf(address.getCountryId());
        return _countries.get(country).isDelivered();
    }

    /**
     * Retrieves currently selected address id
     * @return the address id
     */
    public int getSelectedAddressId() {
        return isSelectedAddressValid() ? _addresses.get(_selectedItem).getId() : -1;
    }

    /**
     * Retrieves currently selected address
     * @return the selected address
     */
    public FZAddress getSelectedAddress() {
        return isSelectedAddressValid() ? _addresses.get(_selectedItem) : null;
    }

    private void setView(int position) {
        // Even positions go to column 1 and odd ones to column 2, at child index position / 2. For
        // example, position 5 is child 2 of column 2. This only holds when views are added in
        // increasing position order to emptied columns.
        ViewGroup parent = getColumn(position);
        if (position == _addresses.size()) {
            inflater.inflate(FZTools.getLayout("fz_address_new_box"), parent);
        } else {
            inflater.inflate(FZTools.getLayout("fz_address_box"), parent);
            FZTextView tv = (FZTextView) (parent.getChildAt(position / 2)).findViewById(FZTools.getId("fz_address"));
            String preview = getItem(position).getPreview();
            tv.setText(preview);
            View pen = (parent.getChildAt(position / 2)).findViewById(FZTools.getId("fz_address_modify"));
            // Tags carry the position, and onClick reads every clicked view's tag as an Integer.
            pen.setTag(position);
            pen.setOnClickListener(this);
        }

        View v = parent.getChildAt(position / 2);
        v.setTag(position);
        v.setOnClickListener(this);
    }

    private ViewGroup getColumn(int position) {
        if (position % 2 == 0) {
            return _column1;
        }
        return _column2;
    }

    /**
     * Refreshes the view
     */
    public void setLayout() {
        _column1.removeAllViews();
        _column2.removeAllViews();
        // A selection left beyond the end of a shorter list is dropped.
        if (_selectedItem >= _addresses.size()) {
            _selectedItem = -1;
        }
        for (int i = 0; i < getCount(); i++) {
            setView(i);
            // When nothing is selected, the first address whose country is delivered is selected
            // and highlighted automatically. A kept selection is highlighted again.
            if (_selectedItem < 0 && i < _addresses.size()) {
                if (isAddressValid(_addresses.get(i))){
                    _selectedItem = i;
                    updateSelection();
                }
            } else if (i == _selectedItem) {
                updateSelection();
            }
        }
    }

    private FZAddress getItem(int position) {
        return _addresses.get(position);
    }

    @Override
    public void onClick(View v) {
        if (_listener != null) {
            int position = (Integer) v.getTag();
            // The pen inside a box has its own id. Any other tagged view is either an address box
            // or the "add" box.
            if (v.getId() == FZTools.getId("fz_address_modify")) {
                if (_listener != null) {
                    _listener.onFZAddressModifyClick(position, _addresses.get(position));
                }
            } else {
                if (position < _addresses.size()) {
                    if (_selectedItem >= 0) {
                        ViewGroup column = getColumn(_selectedItem);
                        View tv = column.getChildAt(_selectedItem / 2);
                        // The previous box's highlight is reset before the new selection is
                        // highlighted.
                        tv.setBackgroundResource(FZTools.getDrawable("address_box"));
                    }
                    _selectedItem = position;
                    updateSelection();
                    _listener.onFZAddressClick(_addresses.get(position));
                } else {
                    _listener.onFZAddressAddClick();
                }
            }
        }
    }

    private void updateSelection() {
        ViewGroup column = getColumn(_selectedItem);
        View tv = column.getChildAt(_selectedItem / 2);
        tv.setBackgroundResource(FZTools.getDrawable("fz_background_address_box_on"));
    }
}
