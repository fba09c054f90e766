package com.talvivan.scut.http.model;

/**
 * The sign-up request of VertificationActivity (task 102).
 */
public class MchRegHttpRequest extends MchRegisterHttpRequest {

}
