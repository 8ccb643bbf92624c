package com.bratero.shop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.utils.FZTools;

import java.util.List;

/**
 * Lists set here always begin and end with a PADDING_STRING entry, which is shown as an empty row
 * of height _padding.
 */
public class FZWheelAdapter extends ArrayAdapter<String> {
    int _colorSelected;
    int _colorUnselected;
    String _separator;
    char _decimalSeparator;
    private Context _context;
    private LayoutInflater _inflater;
    private int _padding;
    private static final String PADDING_STRING = "PADDING_STRING";
    private int _itemWidth;
    private int _textSize1;
    private int _textSize2;

    public FZWheelAdapter(Context context) {
        super(context, 0);
        _context = context;

        _inflater = LayoutInflater.from(_context);

        _decimalSeparator = new FZLocaleInfo().getDecimalSeparator();
        // Escaped because split takes a regex. With '.' as separator, "12.50" then splits into
        // "12" and "50" instead of '.' matching every character.
        _separator = "\\" + _decimalSeparator;
    }

    /**
     * It receives the padding of the set of empty items that will appear before and after the first
     * and last prices
     *
     * @param padding height in pixels of the empty items
     */
    public void setPadding(int padding) {
        this._padding = padding;
        this.notifyDataSetChanged();
    }

    /**
     * Sets the wheel item width so we can calculate the text size
     *
     * @param itemWidth the width that is assigned to the wheel items
     */
    public void setItemWidth(int itemWidth) {
        this._itemWidth = itemWidth;
        // The whole part gets a third of the width and the decimals a fifth, converted to sp. For
        // a 150 px item that is 54 px and 31 px before conversion.
        _textSize1 = FZTools.pixelsToSp(_context, (int)(itemWidth * 1.0 / 3.0) + 4);
        _textSize2 = FZTools.pixelsToSp(_context, (int)(itemWidth * 1.0 / 5.0) + 1);
        this.notifyDataSetChanged();
    }

    /**
     * Sets the prices to be shown in the wheel
     *
     * @param prices price to show and his IDs
     */
    public void setPrices(List<FZSizePrice> prices) {
        this.clear();
        this.add(PADDING_STRING);
        for (FZSizePrice p : prices) {
            this.add(p.getPriceStr());
        }
        this.add(PADDING_STRING);
    }

    /**
     * It receives the strings that will be shown in the wheel
     *
     * @param strings
     */
    public void setStrings(List<String> strings) {
        this.clear();
        this.add(PADDING_STRING);
        for (String p : strings) {
            this.add(p);
        }
        this.add(PADDING_STRING);
    }

    /**
     * The color that will be applied to the selected items
     *
     * @param colorSelected
     */
    public void setColorSelected(int colorSelected) {
        this._colorSelected = colorSelected;
    }

    /**
     * The color that will be applied to the not selected items
     *
     * @param colorUnselected
     */
    public void setColorUnselected(int colorUnselected) {
        this._colorUnselected = colorUnselected;
    }

    /**
     * The color that will be applied to the selected items
     *
     * @param colorSelected
     * @param colorUnselected
     */
    public void setColors(int colorSelected, int colorUnselected) {
        // Colors take effect only through setSelection and unsetSelection; nothing is redrawn
        // here.
        this._colorUnselected = colorUnselected;
        this._colorSelected = colorSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewWrapper wrapper;
        if (convertView != null) {
            wrapper = (ViewWrapper) convertView.getTag();
        } else {
            wrapper = new ViewWrapper();

            // Inflated without a parent, so a fresh view has no layout params and handlePadding
            // leaves its height alone.
            convertView = _inflater.inflate(FZTools.getLayout("fz_price_item"), null);

            wrapper.price1 = (TextView) convertView.findViewById(FZTools.getId("fz_price1"));
            wrapper.price2 = (TextView) convertView.findViewById(FZTools.getId("fz_price2"));
            wrapper.container = (LinearLayout) convertView.findViewById(FZTools.getId("fz_price_container"));

            convertView.setTag(wrapper);
        }

        if (_itemWidth > 0) {
            ViewGroup.LayoutParams params = wrapper.container.getLayoutParams();
            params.width = _itemWidth;
            wrapper.container.setLayoutParams(params);
            // getCount() - 2 is the last real value, just before the trailing padding entry, and
            // it alone gets no bottom spacing.
            if (position == this.getCount() - 2) {
                wrapper.container.setPadding(0, 0, 0, 0);
            } else {
                wrapper.container.setPadding(0, 0, 0, FZTools.spToPixels(_context, 4));
            }
        }

        String item = getItem(position);

        handlePadding(convertView, item);

        // Any item without the decimal separator, including padding rows and plain strings, shows
        // as blank. The decimal part is always shown after a comma, and with more than one
        // separator only the first two parts appear.
        String[] splitted = item.split(_separator);
        if(splitted!=null && splitted.length>1){
            wrapper.price1.setText(splitted[0]);
            wrapper.price2.setText("," + splitted[1]);
            if(_textSize1>0) {
                wrapper.price1.setTextSize(_textSize1);
            }
            if(_textSize2>0) {
                wrapper.price2.setTextSize(_textSize2);
            }
        }
        else{
            wrapper.price1.setText("");
            wrapper.price2.setText("");
        }

        wrapper.container.setTag(position);

        return convertView;
    }

    /**
     * Calculates the padding to apply to empty items if item corresponds to the first or the
     * last items
     *
     * @param v    View to padd
     * @param item the string to check if is the special padding string or not
     */
    private void handlePadding(View v, String item) {
        ViewGroup.LayoutParams params = v.getLayoutParams();

        if (params != null) {
            // Case is ignored, so a real value equal to PADDING_STRING in any case is sized as
            // padding.
            if (item.equalsIgnoreCase(PADDING_STRING)) {
                params.height = _padding;
            } else {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            v.setLayoutParams(params);
        }
    }

    /**
     * Returns -1 when the view has no price container or its tag is not an Integer position.
     */
    public int getViewPosition(View v) {
        View child = v.findViewById(FZTools.getId("fz_price_container"));
        if (child!= null) {
            try {
                int pos = (Integer) child.getTag();

                return pos;
            }catch ( Exception e){}
        }

        return -1;
    }

    public void setSelection(View v){
        setTextColor(true,v);
    }

    public void unsetSelection(View v){
        setTextColor(false,v);
    }

    private void setTextColor(boolean isSelection,View v){
        // v must come from getView, whose tag is the ViewWrapper.
        ViewWrapper wrapper= (ViewWrapper)v.getTag();

        wrapper.price1.setTextColor(isSelection?_colorSelected:_colorUnselected);
        wrapper.price2.setTextColor(isSelection?_colorSelected:_colorUnselected);
    }

    public void setViewPadding(View v,int padding){
        ViewWrapper wrapper= (ViewWrapper)v.getTag();

        wrapper.padding=padding;
    }

    public int getViewPadding(View v){
        ViewWrapper wrapper= (ViewWrapper)v.getTag();

        return wrapper.padding;
    }

    class ViewWrapper {
        TextView price1;
        TextView price2;
        LinearLayout container;
        int padding;
    }
}
