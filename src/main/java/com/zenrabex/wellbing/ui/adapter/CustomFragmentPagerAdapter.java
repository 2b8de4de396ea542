/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrabex.wellbing.ui.adapter;

public  class CustomFragmentPagerAdapter {

}
