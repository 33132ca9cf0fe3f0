/*
 * Content provider subclass of AndroidContentProvider that hands its base class two fixed strings,
 * an authority and an entry point name, through overridden getters.
 */
package pl.edu.velrilia;

import com.nt4f04und.android_content_provider.AndroidContentProvider;

public final class MigratedTicketContentProvider extends AndroidContentProvider {
    /**
     * Final field, so every call to getAuthority returns this same string.
     */
    private final String authority = "pl.edu.velrilia.hebe.MigratedTicketContentProvider";
    private final String entrypointName = "ticketContentProvider";

    @Override
    public String getAuthority() {
        return authority;
    }

    /**
     * Entry point name passed to the AndroidContentProvider base.
     */
    @Override
    public String getEntrypointName() {
        return entrypointName;
    }
}
