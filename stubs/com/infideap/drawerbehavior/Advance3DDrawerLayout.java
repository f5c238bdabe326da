/*
 * Replacement for the drawer-behavior library's Advance3DDrawerLayout, which no registry serves: a
 * DrawerLayout that keeps four values for each drawer gravity and, while a drawer slides, scales
 * the content (first child) toward that drawer's view scale.
 */
package com.infideap.drawerbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class Advance3DDrawerLayout extends DrawerLayout {
    private final SparseArray<float[]> settings = new SparseArray<>();

    public Advance3DDrawerLayout(Context context) {
        this(context, null);
    }

    public Advance3DDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Advance3DDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float[] values = settings.get(((LayoutParams) drawerView.getLayoutParams()).gravity);
                if (values != null && getChildCount() > 0) {
                    float scale = 1 - (1 - values[2]) * slideOffset;
                    getChildAt(0).setScaleX(scale);
                    getChildAt(0).setScaleY(scale);
                }
            }
        });
    }

    private float[] valuesFor(int gravity) {
        float[] values = settings.get(gravity);
        if (values == null) {
            values = new float[] {0, 0, 1, 0};
            settings.put(gravity, values);
        }
        return values;
    }

    /**
     * Radius, elevation and rotation are stored but never read in this stub; only the view scale
     * (index 2) changes the content, while the library also rounds, raises and rotates it by these
     * values.
     */
    public void setRadius(int gravity, float value) {
        valuesFor(gravity)[0] = value;
    }

    public void setViewElevation(int gravity, float value) {
        valuesFor(gravity)[1] = value;
    }

    public void setViewScale(int gravity, float value) {
        valuesFor(gravity)[2] = value;
    }

    public void setViewRotation(int gravity, float value) {
        valuesFor(gravity)[3] = value;
    }
}
