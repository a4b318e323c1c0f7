/*
 * Callback contract with one method for a home press and one for a long home press.
 */
package id.lanviza.pro.dewatogel.mime;

public interface OnHomePressedListener { public void onHomePressed(); public void onHomeLongPressed(); }
