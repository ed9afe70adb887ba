package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.algorithm;

/**
 * Union-find over the elements 0 to N-1 with path relinking and no rank or size balancing.
 */
public final class DisjointSet
{
	// parent[i] = parent of i
	private int[] parent;
	
	// number of components
    int count;
    
    // create an empty union find data structure with N isolated sets.
    public DisjointSet(int N)
    {
        if (N < 0) throw new IllegalArgumentException();
        
        parent = new int[N];
        
        for ( int i = 0; i < N; i++ )
        {
			parent[i] = i;
		}
        
        count = N;
    }
    
    public int find(int p)
    {    	
        if (p < 0 || p >= parent.length)
        {
        	throw new IllegalArgumentException("p = " + p);
        }
        while (p != parent[p])
        {        
            p = parent[p];
        }
        return p;
    }
    
    // return the number of disjoint sets
    public int getComponents()
    {
        return count;
    }
    
    // are the two sites in the same component?
    public boolean connected(int p, int q)
    {
    	int i = find(p);
    	int j = find(q);
        return i == j;
    }
    
    // merge components containing p and q
    public boolean union(int p, int q)
    {
        int rootP = find(p);
        int rootQ = find(q);
        
        // The merged root is always the larger of the two root indices. For example, union(2, 5)
        // with both elements isolated leaves 5 as the root.
        int larger = ( rootP > rootQ ? rootP : rootQ );
        
        // Relinking happens even when both roots are equal, so connected calls still flatten
        // paths.
        relinkPath(p, larger);
        relinkPath(q, larger);
        
        // The component count drops only when two distinct sets are actually merged.
        if (rootP == rootQ) { return false; }
        
        count--;
        
        return true;
    }

    // point every node on the path from element to its root at larger
    void relinkPath(int element, int larger)
    {
    	int p = element;
    	while( parent[p] != p )
        {
        	int next = parent[p]; 
            parent[p] = larger;
            p = next;
        }
    	
    	// The old root is also pointed at larger. When the root is larger itself, this is a
    	// self-link.
    	parent[p] = larger;
    }
}
