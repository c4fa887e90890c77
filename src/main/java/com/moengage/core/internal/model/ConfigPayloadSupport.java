/*
 * Declares an empty public class with no fields or methods.
 */
package com.moengage.core.internal.model;

public class ConfigPayloadSupport {

}
