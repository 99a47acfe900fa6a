/*
 * Stand-in for Play Services' TaskApiCall (a device service): the call that a client runs,
 * handed the task that it completes, with the features it needs and its method key.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

import java.util.function.Consumer;

public class TaskApiCall {
    private final Consumer<Object> remoteCall;
    private final Feature[] features;
    private final int methodKey;

    TaskApiCall(Consumer<Object> remoteCall, Feature[] features, int methodKey) {
        this.remoteCall = remoteCall;
        this.features = features;
        this.methodKey = methodKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void doExecute(Object task) {
        remoteCall.accept(task);
    }

    public static class Builder {
        private Consumer<Object> remoteCall;
        private Feature[] features;
        private int methodKey;

        public Builder run(Consumer<Object> remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public Builder setFeatures(Feature... features) {
            this.features = features;
            return this;
        }

        public Builder setMethodKey(int methodKey) {
            this.methodKey = methodKey;
            return this;
        }

        public TaskApiCall build() {
            return new TaskApiCall(remoteCall, features, methodKey);
        }
    }
}
