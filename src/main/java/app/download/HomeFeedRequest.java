/*
 * Immutable value describing one home-feed load: a generation number, the query, the page and
 * whether the load resets. equals, hashCode and toString all use these four fields in that order.
 */
package app.download;

public final class HomeFeedRequest {
    public final long generation;
    public final HomeFeedQuery query;
    public final int page;
    public final boolean reset;

    public HomeFeedRequest(long generation, HomeFeedQuery query, int page, boolean reset) {
        this.generation = generation;
        this.query = query;
        this.page = page;
        this.reset = reset;
    }

    @Override
    public final boolean equals(Object o1) {
        if (this == o1) return true;
        if (!(o1 instanceof HomeFeedRequest)) return false;
        HomeFeedRequest request = (HomeFeedRequest) o1;
        long generation = request.generation;
        if (this.generation != generation) return false;
        if (!query.equals(request.query)) return false;
        if (page != request.page) return false;
        return reset == request.reset;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme, so equal requests hash
        // equally. Changing the field order changes every hash.
        int i = Long.hashCode(this.generation) * 31;
        int i1 = (query.hashCode() + i) * 31;
        int a = (Integer.hashCode(page) + i1) * 31;
        return Boolean.hashCode(reset) + a;
    }

    @Override
    public final String toString() {
        return "HomeFeedRequest(generation=" + generation + ", query=" + query + ", page=" + page + ", reset=" + reset + ")";
    }
}
