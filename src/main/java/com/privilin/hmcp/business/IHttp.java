/*
 * Declares the HTTP operations and the request description they consume. Callers build a
 * RequestWrapper through its Builder and pass it, together with a listener, to post or get, and
 * clear drops pending work. In HttpVolleyImpl the wrapper's URL, params, retry policy, request
 * policy and tag decide which request type is sent and how it is enqueued.
 */
package com.privilin.hmcp.business;

public interface IHttp {

    /**
     * R is the response body type: String for GET and string POST, JSONObject for JSON POST in
     * HttpVolleyImpl. statusCode is the HTTP status, or -1 when none arrived, and errorCode is one
     * of HttpVolleyImpl's ERROR_*_CODE values.
     */
    interface OnResponseListener<R> {
        void onSuccess(R response);

        void onError(int statusCode, int errorCode, String errorMsg);
    }



    /**
     * Needs non-null params and a non-empty URL, or nothing is sent.
     */
    void post(final RequestWrapper<?> requestWrapper, final OnResponseListener responseListener);

    void get(final RequestWrapper<?> requestWrapper, final OnResponseListener responseListener);

    void download(DownloadFileInfo downFileInfo, final DownloadResponseListener listener);

    void clear();


    class RequestWrapper<T> {
        private String url;
        /**
         * requestTag is handed to the request policy along with the shared tag map; it is separate
         * from the Volley tag used by clear.
         */
        private String requestTag;
        private T params;
        private IRetryPolicy retryPolicy;
        private IRequestPolicy requestPolicy;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRequestTag() {
            return requestTag;
        }

        public void setRequestTag(String requestTag) {
            this.requestTag = requestTag;
        }

        public T getParams() {
            return params;
        }

        public void setParams(T params) {
            this.params = params;
        }

        public IRetryPolicy getRetryPolicy() {
            return retryPolicy;
        }

        public void setRetryPolicy(IRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
        }

        public IRequestPolicy getRequestPolicy() {
            return requestPolicy;
        }

        public void setRequestPolicy(IRequestPolicy requestPolicy) {
            this.requestPolicy = requestPolicy;
        }

        /**
         * Copies the builder's values; the wrapper's setters can still change them afterwards.
         */
        private RequestWrapper(Builder<T> builder) {
            this.url = builder.url;
            this.requestTag = builder.requestTag;
            this.params = builder.params;
            this.retryPolicy = builder.retryPolicy;
            this.requestPolicy = builder.requestPolicy;
        }

        public static class Builder<K> {
            /**
             * Unset fields keep these defaults, and the empty URL makes get and post send nothing.
             */
            private String url = "";
            private String requestTag = "";
            private K params = null;
            private IRetryPolicy retryPolicy = null;
            private IRequestPolicy requestPolicy = null;

            public Builder<K> url(String url) {
                this.url = url;
                return this;
            }

            public Builder<K> requestTag(String requestTag) {
                this.requestTag = requestTag;
                return this;
            }

            public Builder<K> params(K params) {
                this.params = params;
                return this;
            }

            public Builder<K> retryPolicy(IRetryPolicy retryPolicy) {
                this.retryPolicy = retryPolicy;
                return this;
            }

            public Builder<K> requestPolicy(IRequestPolicy requestPolicy) {
                this.requestPolicy = requestPolicy;
                return this;
            }

            /**
             * Each call creates a new wrapper, so one builder can produce several.
             */
            public RequestWrapper<K> build() {
                return new RequestWrapper<K>(this);
            }
        }


    }

}
