/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.personalization;

/** The platform's user directory, handed to a smart service. */
public interface UserProfileService {
  /** @return the profile of the user with this name */
  UserProfile getUser(String username);
}
