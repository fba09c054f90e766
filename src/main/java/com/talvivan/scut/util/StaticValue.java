/*
 * Mutable shared fields; both read zero until some code assigns them.
 */
package com.talvivan.scut.util;

/**
 * 全局设置值：聊天字号档位及对应字号
 */
public class StaticValue {
	public static int ChatTextLevel;
	public static float ChatTextSize;
}
