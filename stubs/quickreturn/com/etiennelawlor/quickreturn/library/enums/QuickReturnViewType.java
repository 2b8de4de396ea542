/*
 * Stand-in for QuickReturn's QuickReturnViewType: which view a quick-return listener moves. Only
 * the footer form is carried here.
 */
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    FOOTER
}
