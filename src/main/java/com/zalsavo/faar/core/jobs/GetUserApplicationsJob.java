/*
 * A backoff task whose execute() asks ApplicationInfo to fetch the user's applications and, when
 * the first returned UserApplication reports itself invalid, asks the UserApplicationStore to
 * clear its applications. Results come back through ServiceCallback objects: a fetch failure is
 * logged as a warning, while the outcome of the clear call is ignored.
 */
package com.zalsavo.faar.core.jobs;

import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.application.ApplicationInfo;

import java.util.List;

/**
 * Fetches the current user's applications and clears the application store when the first
 * fetched application is not valid.
 */
public class GetUserApplicationsJob extends BaseBackoffTask
{
  private static final TraceLogger log = AppUtils.newTraceLogger(GetUserApplicationsJob.class.getName());
  /**
   * Logger that receives the warning when the fetch fails.
   */
  static final Logger errorLog = AppUtils.newLogger(GetUserApplicationsJob.class.getName());

  private final ApplicationInfo applicationInfo;
  private final UserApplicationStore applicationStore;

  public GetUserApplicationsJob(
    ProximityStore proximityStore, Clock timeUtil,
    ApplicationInfo applicationInfo, UserApplicationStore applicationStore
  )
  {
    super(proximityStore, timeUtil);
    this.applicationInfo = applicationInfo;
    this.applicationStore = applicationStore;
  }

  @Override
  public final void execute()
  {
    // The rest of the job runs inside this callback; a successful result is cast to a List of
    // UserApplication.
    applicationInfo.fetchApplications(new ServiceCallback() {
      @Override
      public final void success(Object result)
      {
        List userApplications = (List) result;
        // Only the element at index 0 is checked, so an empty list makes get(0) throw
        // IndexOutOfBoundsException inside the success callback.
        if (!((UserApplication) userApplications.get(0)).isValid()) {
          // Both callbacks are empty, so neither success nor failure of the clear is observed or
          // logged.
          applicationStore.clearApplications(new ServiceCallback() {
            @Override
            public void success(Object cleared)
            {
            }

            @Override
            public void failure(int statusCode, String errorMessage)
            {
            }
          });
        }
      }

      @Override
      public final void failure(int statusCode, String errorMessage)
      {
        errorLog.warn(errorMessage);
      }
    });
  }

  @Override
  public final String jobName()
  {
    // Fixed name returned for this job.
    return "GetUserApplicationsJob";
  }
}
