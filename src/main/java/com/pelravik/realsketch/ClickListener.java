package com.pelravik.realsketch;

import android.view.View;

/**
 * Click listener keyed by kind; every branch returns without acting.
 */
public final class ClickListener implements View.OnClickListener {

    private final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
