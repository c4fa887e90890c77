// Stand-in for React Native's ViewManager; no native views are rendered here.
package com.facebook.react.uimanager;

public abstract class ViewManager {}
