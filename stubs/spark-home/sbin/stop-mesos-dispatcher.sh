#!/usr/bin/env bash
# Stand-in for Spark's sbin/stop-mesos-dispatcher.sh. No Mesos and no dispatcher run here: it
# records the stop as a line "stop" in ${SPARK_PID_DIR:-/tmp}/spark-<user>-mesos-dispatcher.log
# (the file the start-mesos-dispatcher.sh stand-in writes) and prints what it recorded.
set -eu
log="${SPARK_PID_DIR:-/tmp}/spark-$(id -un)-mesos-dispatcher.log"
echo "stop" >> "$log"
echo "stopping MesosClusterDispatcher"
echo "recorded in $log"
