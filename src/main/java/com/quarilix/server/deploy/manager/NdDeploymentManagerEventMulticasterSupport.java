package com.quarilix.server.deploy.manager;

/**
 * Replicate deployment manager events to several listener.
 * 
 * Applications should not directly interact with this class.
 */   
public class NdDeploymentManagerEventMulticasterSupport implements NdDeploymentManagerListener {

   /**
    * A binary tree of listeners. add never builds a node with a null side, so both fields are
    * non-null in every node.
    */
   private NdDeploymentManagerListener first;
   private NdDeploymentManagerListener second;

   private NdDeploymentManagerEventMulticasterSupport(
        NdDeploymentManagerListener a,
        NdDeploymentManagerListener b) {
            first = a;
            second = b;
   }

   /**
    * Combines listeners 'a' and 'b' and returns the resulting chain.
    */
   public static NdDeploymentManagerListener add(
        NdDeploymentManagerListener a,
        NdDeploymentManagerListener b) {
          // If either side is null the other is returned as is, so add(null, null) is null.
          if (a == null)  return b;
          if (b == null)  return a;
          return new NdDeploymentManagerEventMulticasterSupport(a, b);
   }

   /**
    * Removes listener 'oldl' from the chain 'l'
    * and returns the new chain.
    */
   protected static NdDeploymentManagerListener removeInternal(
        NdDeploymentManagerListener l,
        NdDeploymentManagerListener oldl) {
            // Matches by identity (==), not equals. Removing the whole chain gives null.
            if ((l == oldl) || (l == null)) {
                return null;
            } else if (l instanceof NdDeploymentManagerEventMulticasterSupport) {
                return ((NdDeploymentManagerEventMulticasterSupport)l).removeListener(oldl);
            } else {
                return l;       // it's not here
            }
   }

   /**
    * Removes listener 'oldl' from the chain 'l'
    * and returns the new chain.
    */
   public static NdDeploymentManagerListener remove(
	NdDeploymentManagerListener l,
	NdDeploymentManagerListener oldl) {
            return removeInternal(l, oldl);
   }

   /**
    * Returns a new listener chain with the given listener removed from it.
    */
   private NdDeploymentManagerListener removeListener(
                NdDeploymentManagerListener oldl) {
		// A direct child match drops just that child. Otherwise both subtrees are searched and
		// joined again with add, which collapses an empty side. this is returned when nothing was
		// removed, so callers can test by identity.
		if (oldl == first)  return second;
		if (oldl == second) return first;
                NdDeploymentManagerListener a = removeInternal(first, oldl);
                NdDeploymentManagerListener b = removeInternal(second, oldl);
                if ((a == first) && (b == second)) {
			return this;    // it's not here
		} else {
                        return add(a, b);
		}
	}

   /**
    * Handle the deployment manager event by forwarding it to both listeners.
    */
   public void onDeploymentManagerEvent(NdDeploymentManagerEvent event) {
		// first is always called before second. An exception from first means second is not
		// called.
		first.onDeploymentManagerEvent(event);
		second.onDeploymentManagerEvent(event);
   }

   /**
    * Writes a key and listener pair for each Serializable leaf, from left to right. Listeners that
    * are not Serializable are left out without notice.
    */
   protected void saveInternal(java.io.ObjectOutputStream s, java.lang.String k) throws java.io.IOException {
    if (first instanceof NdDeploymentManagerEventMulticasterSupport) {
		((NdDeploymentManagerEventMulticasterSupport)first).saveInternal(s, k);
    } else {
        if (first instanceof java.io.Serializable) {
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, k);
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, first);
        }
    }
    if (second instanceof NdDeploymentManagerEventMulticasterSupport) {
		((NdDeploymentManagerEventMulticasterSupport)second).saveInternal(s, k);
    } else {
        if (second instanceof java.io.Serializable) {
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, k);
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, second);
        }
    }
}

   protected static void save(java.io.ObjectOutputStream s, java.lang.String k, NdDeploymentManagerListener l)
   throws java.io.IOException {
	// A null chain writes nothing.
	if (l == null) {
	    return;
	} else if (l instanceof NdDeploymentManagerEventMulticasterSupport) {
	    ((NdDeploymentManagerEventMulticasterSupport)l).saveInternal(s, k);
	} else if (l instanceof java.io.Serializable) {
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, k);
            com.quarilix.objects.dotnet.NdDotNETLib.writeObjectHelper(s, l);
	}
}

}
