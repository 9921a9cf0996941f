/*
 * Declares an empty class with no fields or methods.
 */
package com.example.ottweb.webapi;

public class TianweiApi {}
