/*
 * A compound view that inflates base_network_icon into itself and keeps references to the rows
 * icon0 to icon4, the offline row and the speed label. Only the two constructors that take an
 * AttributeSet exist, so creating it needs attributes.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvario.modulebase.R;

public class NetworkIcon extends RelativeLayout {

    private LinearLayout icon4;
    private LinearLayout icon3;
    private LinearLayout icon2;
    private LinearLayout icon1;
    private LinearLayout icon0;
    private LinearLayout iconOffline;
    private TextView txtSpeed;

    public NetworkIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setSpeed(1);
    }

    public NetworkIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setSpeed(1);
    }

    /**
     * With attachToRoot true, inflate returns this layout itself, so the lookups search its newly
     * added children. The fields stay null until this runs, and both constructors call it before
     * setSpeed.
     */
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.base_network_icon, this, true);

        icon0 = view.findViewById(R.id.icon0);
        icon1 = view.findViewById(R.id.icon1);
        icon2 = view.findViewById(R.id.icon2);
        icon3 = view.findViewById(R.id.icon3);
        icon4 = view.findViewById(R.id.icon4);
        iconOffline = view.findViewById(R.id.icon_offline);

        txtSpeed = view.findViewById(R.id.txt_speed);
    }


    public void setSpeed(int speed) {
    }

}
