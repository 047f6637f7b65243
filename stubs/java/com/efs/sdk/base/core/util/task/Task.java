/*
 * Stand-in for part of the efs analytics SDK, which no registry serves: only what NetCache and
 * HttpRequest use.
 */
package com.efs.sdk.base.core.util.task;

/** A unit of work whose execute() returns its result. */
public interface Task {

    Object execute();
}
