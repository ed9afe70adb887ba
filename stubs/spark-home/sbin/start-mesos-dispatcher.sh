#!/usr/bin/env bash
# Stand-in for Spark's sbin/start-mesos-dispatcher.sh. No Mesos and no dispatcher run here: it
# records the start with its arguments (-m <mesos url> -h <host> ...) as a line "start <args>" in
# ${SPARK_PID_DIR:-/tmp}/spark-<user>-mesos-dispatcher.log and prints what it recorded.
set -eu
log="${SPARK_PID_DIR:-/tmp}/spark-$(id -un)-mesos-dispatcher.log"
echo "start $*" >> "$log"
echo "starting MesosClusterDispatcher with: $*"
echo "recorded in $log"
