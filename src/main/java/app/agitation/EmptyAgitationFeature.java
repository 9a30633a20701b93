package app.agitation;

/**
 * Marker of the signed-out snackbar path of the agitation bar (p_2.F reads its Companion); it has
 * no card of its own and nothing creates it.
 */
public final class EmptyAgitationFeature {

    public static final Companion Companion = new Companion();

    private EmptyAgitationFeature() {
    }

    public static final class Companion {
    }
}
