/*
 * Stand-in for the content platform's user service, which no registry serves: holds user profiles in memory
 * by username, written from how the smart services call it.
 */
package com.torneno.suiteapi.personalization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryUserProfileService implements UserProfileService {
  private final Map<String, UserProfile> users = new ConcurrentHashMap<String, UserProfile>();

  public void add(UserProfile user) {
    users.put(user.getUsername(), user);
  }

  public UserProfile getUser(String username) {
    return users.get(username);
  }
}
