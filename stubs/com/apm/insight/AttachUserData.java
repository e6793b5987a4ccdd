// Stand-in for the crash SDK's user-data callback, which the project only stores per crash type.
package com.apm.insight;

public interface AttachUserData {
}
