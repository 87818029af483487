/*
 * ButterKnife binder for TopBar: bind finds four required views in the source by id, casts each to
 * its field's type and stores it on the target, and unbind clears those same fields.
 */
package com.dordanix.yuerduo.activity.main;

import android.view.View;

import com.dordanix.yuerduo.R;

import butterknife.ButterKnife;

public class TopBar$$ViewBinder<T extends TopBar> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    	View view;
        // findRequiredView throws, naming the quoted field, when the id is missing from the
        // source, so a missing view fails at bind time rather than later.
        view = (View) finder.findRequiredView(source, R.id.bt_back, "field 'bt_back'");
        target.bt_back = finder.castView(view, R.id.bt_back, "field 'bt_back'");
        
        view = (View) finder.findRequiredView(source, R.id.topBar_title, "field 'topBar_title'");
        target.topBar_title = finder.castView(view, R.id.topBar_title, "field 'topBar_title'");
        
        view = (View) finder.findRequiredView(source, R.id.right_button, "field 'right_button'");
        target.right_button = finder.castView(view, R.id.right_button, "field 'right_button'");
        
        view = (View) finder.findRequiredView(source, R.id.contactsRadioGroup, "field 'contactsRadioGroup'");
        target.contactsRadioGroup = finder.castView(view, R.id.contactsRadioGroup, "field 'contactsRadioGroup'");
    }

    /**
     * Drops the four view references that bind set.
     */
    @Override public void unbind(T target) {
    	target.bt_back = null;
        target.topBar_title = null;
        target.right_button = null;
        target.contactsRadioGroup = null;
    }
}
