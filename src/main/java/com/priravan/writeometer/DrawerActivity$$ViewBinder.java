/*
 * Copies the drawer layout and the navigation view out of the inflated layout into a
 * DrawerActivity's fields. It looks each one up by resource id as a required view, then casts it
 * to the field's type. On unbind it sets both fields to null so the activity stops holding the
 * views.
 */
package com.priravan.writeometer;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

public class DrawerActivity$$ViewBinder<T extends DrawerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawerLayout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawerLayout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.drawer_navigation, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.drawer_navigation, "field 'mNavigationView'");
  }

  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mNavigationView = null;
  }
}
