/*
 * Sends up and down votes through one vote method whose only difference is the endpoint. Each vote
 * posts the entity id, entity type and user id through noShowProgressRunRequest, and the reply
 * text becomes a Boolean for the caller.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.Map;

/**
 * Up (bull / like) and down (bear / dislike) votes on an entity; fun gets false when the user has
 * already voted on it.
 */
public class VoteService extends BaseService {

    private static VoteService instance = null;

    public static VoteService instance() {
        if (instance == null) {
            instance = new VoteService();
        }
        return instance;
    }

    public void up(Activity ctx, Long entityId, String entityType, Long userId, Function<Boolean> fun) {
        // entityType is sent as given; this class does not check it against any fixed set of
        // values.
        vote(ctx, API_VOTE_UP, entityId, entityType, userId, fun);
    }

    public void down(Activity ctx, Long entityId, String entityType, Long userId, Function<Boolean> fun) {
        vote(ctx, API_VOTE_down, entityId, entityType, userId, fun);
    }

    /**
     * Shared body of up and down, so a new parameter added here reaches both votes.
     */
    private void vote(Activity ctx, String url, Long entityId, String entityType, Long userId, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "entityId", entityId);
        put(params, "entityType", entityType);
        put(params, "userId", userId);
        noShowProgressRunRequest(ctx, url, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                // Only a reply of "true" in any case counts as true; any other text, including a
                // refusal for a repeated vote, reaches fun as false.
                fun.apply(Boolean.valueOf(response));
            }
        });
    }
}
