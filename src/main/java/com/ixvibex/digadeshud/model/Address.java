/*
 * Serializable saved place holding a name, an address text and an index into a fixed table of icon
 * drawables.
 */
package com.ixvibex.digadeshud.model;

import com.ixvibex.digadeshud.R;

import java.io.Serializable;

public class Address implements Serializable {

    public String name;
    public String address;
    /**
     * Index into icons, not a resource id; getDrawable maps 6 to the home icon, and values outside
     * 0 to 15 throw ArrayIndexOutOfBoundsException.
     */
    public int drawable;

    public int getDrawable() {
        return icons[drawable];
    }

    /**
     * Stored drawable indexes refer to positions here, so entries keep their order.
     */
    public static final int[] icons = new int[]{
            R.drawable.ic_favorite,
            R.drawable.ic_work,
            R.drawable.ic_school,
            R.drawable.ic_two_wheeler,
            R.drawable.ic_nature_people,
            R.drawable.ic_love,
            R.drawable.ic_home,
            R.drawable.ic_hospital,
            R.drawable.ic_food,
            R.drawable.ic_cafe,
            R.drawable.ic_pool,
            R.drawable.ic_terrain,
            R.drawable.ic_restaurant,
            R.drawable.ic_sports,
            R.drawable.ic_hotel,
            R.drawable.ic_gas_station
    };
}
