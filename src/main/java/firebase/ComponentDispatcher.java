/*
 * A single ComponentFactory class that stands in for fifteen factory functions chosen by kind.
 * Each create call forwards the container to one static method of a Firebase registrar class and
 * returns that method's result. Kinds 0 to 3 go to ExecutorsRegistrar, 4 to 6 to
 * TransportRegistrar, 7 to FirebaseInstallationsRegistrar and 8 to DefaultUserAgentPublisher. Kind
 * 9 and above go to FirebaseSessionsRegistrar, and every value from 14 up reaches the same default
 * method.
 */
package firebase;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

public final class ComponentDispatcher implements ComponentFactory {
    /**
     * Fixed at construction, so a given instance always forwards to the same method.
     */
    public final int kind;

    public ComponentDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 0:
                return ExecutorsRegistrar.h(componentContainer);
            case 1:
                return ExecutorsRegistrar.a(componentContainer);
            case 2:
                return ExecutorsRegistrar.f(componentContainer);
            case 3:
                return ExecutorsRegistrar.e(componentContainer);
            case 4:
                return TransportRegistrar.b(componentContainer);
            case 5:
                return TransportRegistrar.c(componentContainer);
            case 6:
                return TransportRegistrar.a(componentContainer);
            case 7:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 8:
                return DefaultUserAgentPublisher.a(componentContainer);
            case 9:
                return FirebaseSessionsRegistrar.d(componentContainer);
            case 10:
                return FirebaseSessionsRegistrar.a(componentContainer);
            case 11:
                return FirebaseSessionsRegistrar.e(componentContainer);
            case 12:
                return FirebaseSessionsRegistrar.b(componentContainer);
            case 13:
                return FirebaseSessionsRegistrar.c(componentContainer);
            // Catches 14 and every value not listed, negatives included.
            default:
                return FirebaseSessionsRegistrar.f(componentContainer);
        }
    }
}
