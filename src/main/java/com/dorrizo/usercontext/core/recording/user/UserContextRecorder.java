package com.dorrizo.usercontext.core.recording.user;

/** Records the user's context for the profile uploader. */
public class UserContextRecorder {
}
