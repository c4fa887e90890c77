package com.sendbird.calls.internal;

import com.sendbird.calls.User;

/** Gives the signed-in user, if any. */
public interface UserContainer {
  /**
   * Returns null when no user is signed in.
   */
  User getCurrentUser();
}
