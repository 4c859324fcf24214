package com.torneno.util;

import java.util.ArrayList;

/**
 * This service provides a centralized way for Kougar-aware
 * services and client libraries to track the timing of
 * their remote procedure calls.
 */
public class KougarTimingService {
  static KougarTimingService singleton = new KougarTimingService();

  public static KougarTimingService getInstance() {
    return singleton;
  }

  static boolean isDataCallTrackingEnabled = false;
  public static void setDataCallTrackingEnabled(boolean dataCallTracking) {
    isDataCallTrackingEnabled = dataCallTracking;
  }
  public static boolean isDataCallTrackingEnabled() {
    return isDataCallTrackingEnabled;
  }

  /**
   * Per-thread list of logged data calls.
   */
  private final static ThreadLocal<ArrayList<KDataCall>> DATA_CALLS = new ThreadLocal<ArrayList<KDataCall>>() {
    // Each thread gets its own empty list on first access.
    @Override protected ArrayList<KDataCall> initialValue() {
      return new ArrayList<KDataCall>();
    }
  };

  /**
   * Returns the thread local data.
   * @return the thread local data
   */
  public ArrayList<KDataCall> getThreadLocalData() {
    return DATA_CALLS.get();
  }

  /**
   * Set thread local data.
   * @param dataCalls
   */
  public final void setThreadLocalData(ArrayList<KDataCall> dataCalls) {
    DATA_CALLS.set(dataCalls);
  }

  public void clearThreadLocalData() {
    // Empties the current thread's list in place, including one installed by setThreadLocalData;
    // other threads' lists are untouched.
    DATA_CALLS.get().clear();
  }

  public static final class KDataCall {
    /**
     * Milliseconds at construction time, so it marks when the call was logged.
     */
    private final long timestamp = System.currentTimeMillis();
    private final String service;
    private final String method;
    private final String username;
    private final long elapsedTimeNs;
    private final Object[] parameters;

    /**
     * Creates a Kougar Data Call.
     * @param service
     * @param method
     * @param username
     * @param elapsedTimeNs
     * @param parameters
     */
    KDataCall(String service, String method, String username,
        long elapsedTimeNs, Object parameters) {
      this.service = service;
      this.method = method;
      this.username = username;
      this.elapsedTimeNs = elapsedTimeNs;
      // A non-null argument that is not an Object[], such as an int[] or a String, throws
      // ClassCastException here; null stays null.
      this.parameters = (Object[]) parameters;
    }

    public long getTimestamp() {
      return timestamp;
    }
    public String getService() {
      return service;
    }
    public String getMethod() {
      return method;
    }
    public String getUsername() {
      return username;
    }
    public long getElapsedTimeNs() {
      return elapsedTimeNs;
    }
    public Object[] getParameters() {
      // Returns a copy so callers cannot reorder the stored array; its elements are still shared.
      return parameters == null? null: parameters.clone();
    }
  }

  /**
   * Logs the Data Call.
   * @param connection
   * @param method
   * @param username
   * @param elapsedTimeNs
   * @param parameters
   */
  public void logDataCall(String connection, String method,
      String username, long elapsedTimeNs, Object parameters) {

    KDataCall call = new KDataCall(connection, method, username, elapsedTimeNs, parameters);
    // The list keeps growing per thread until cleared.
    getThreadLocalData().add(call);
  }
}
