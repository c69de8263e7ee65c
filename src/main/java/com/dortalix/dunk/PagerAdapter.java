package com.dortalix.dunk;

/*
 * ViewPager的适配器
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
