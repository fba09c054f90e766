/*
 * Adds nothing to MchAndroidHttpRequest and only gives that request its own type.
 */
package com.talvivan.scut.http.model;

public class MchVerCodeHttpRequest extends MchAndroidHttpRequest {

}
