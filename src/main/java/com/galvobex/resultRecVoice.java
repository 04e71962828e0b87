/*
 * Declares resultRecVoice, an empty class with no fields or methods.
 */
package com.galvobex;

public class resultRecVoice {}
