/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.personalization;

/** A user of the platform. */
public class UserProfile {
  /** The user type of a system administrator. */
  public static final Long USER_TYPE_SYS_ADMIN = 2L;

  private final String username;
  private final Long userTypeId;

  public UserProfile(String username, Long userTypeId) {
    this.username = username;
    this.userTypeId = userTypeId;
  }

  public String getUsername() {
    return username;
  }

  public Long getUserTypeId() {
    return userTypeId;
  }
}
