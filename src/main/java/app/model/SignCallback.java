package app.model;

import com.pelvetor.newshelf.sign.SignEntity;

/**
 * Receives a tap on one day cell of the sign-in calendar (SignView); SignActivity signs that day,
 * makes it up, or opens its lottery.
 */
public interface SignCallback {

    void onSign(SignEntity entity);
}
