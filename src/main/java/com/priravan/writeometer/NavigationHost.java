/*
 * Host of the drawer screens, with the same methods as NovelHost.
 */
package com.priravan.writeometer;

public interface NavigationHost extends NovelHost {}
