package pl.edu.velrilia;

import com.nt4f04und.android_content_provider.g_2;

public final class MigratedTicketContentProvider extends g_2 {
    /**
     * Authority string must match the provider authority clients use; changing it breaks existing
     * content URIs.
     */
    private final String authority = "pl.edu.velrilia.hebe.MigratedTicketContentProvider";
    private final String entrypointName = "ticketContentProvider";

    @Override
    public String getAuthority() {
        return authority;
    }

    /**
     * Entry point name passed to the g_2 base.
     */
    @Override
    public String getEntrypointName() {
        return entrypointName;
    }
}
