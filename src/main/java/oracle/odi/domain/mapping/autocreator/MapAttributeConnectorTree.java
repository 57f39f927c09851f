package oracle.odi.domain.mapping.autocreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;

/**
 * 
 * A tree containing the hierarchy of map components where attribute(s) are participating in lineage.
 * i.e. for some set of attributes a traversal up the tree will reveal the entire lineage.
 * It can also mean that you can leverage the leaf nodes to find interfaces that haven't been used by
 * any other component (where a tree node is a map component) yet(i.e. a leaf)
 *
 */
public class MapAttributeConnectorTree {
	/**
	 * Source of the tree here means closer to the original instigating set of attributes.
	 */
	private Map<MapAttribute, MapAttribute> tgtToSrcAttrs = new HashMap<MapAttribute, MapAttribute>();
	private Map<IMapComponent, MapAttributeConnectorTree> toKeyedChildren = new HashMap<IMapComponent, MapAttributeConnectorTree>();
	private MapAttributeConnectorTree parent = null;
	
	public MapAttributeConnectorTree(MapAttribute tgtAttr, MapAttribute srcAttr) {
		this.addPair(tgtAttr, srcAttr);
	}
	
	public MapAttributeConnectorTree() {
		
	}
	
	/**
	 * Returns a copy, so callers cannot change this node's pairs.
	 */
	public Map<MapAttribute, MapAttribute> getPairOfAttrs() {
		Map<MapAttribute, MapAttribute> pairOfAttrs = new HashMap<MapAttribute, MapAttribute>();
		pairOfAttrs.putAll(tgtToSrcAttrs);
		return pairOfAttrs;
	}
	/**
	 * Walks up through parents, printing the first node's source then each target, and "ROOT" for
	 * an empty ancestor; then lists this node's own pairs.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		
		MapAttributeConnectorTree node = this;
		int idx = 0;
		//While there is still a parent 
		while (node != null) {
			IMapComponent srcComp = node.getSourceComponent();
			IMapComponent tgtComp = node.getTargetComponent();
			if (tgtComp != null) {
				if (idx == 0) {
					strBuffer.append(srcComp.getName() + "->");
				}
				
				strBuffer.append(tgtComp.getName() + "->");
			} else {
				strBuffer.append("ROOT");
			}
			node = node.parent;
			idx++;
		}
		
		idx = 0;
		strBuffer.append(" {");
		for (Map.Entry<MapAttribute, MapAttribute> pair: tgtToSrcAttrs.entrySet()) {
			if (idx > 0) {
				strBuffer.append(",");
			}
			strBuffer.append(pair.getKey().getName());
			strBuffer.append("->");
			strBuffer.append(pair.getValue().getName());
			idx++;
		}
		strBuffer.append("} ");
		return strBuffer.toString();
	}
	
	public void addPair(MapAttribute tgtAttr, MapAttribute srcAttr) {
		if (tgtAttr != null && srcAttr != null) {
			IMapComponent fromMap = getTargetComponent();
			IMapComponent toMap = getSourceComponent();
			// The first pair fixes this node's component pair; later pairs are kept only when
			// their owners match it, so every pair in a node links the same two components.
			if (fromMap == null || (fromMap.equals(tgtAttr.getOwningComponent())
							&& toMap.equals(srcAttr.getOwningComponent()))) {
				tgtToSrcAttrs.put(tgtAttr, srcAttr);
			}
		}
	}
	/**
	 * Reads the owner of an arbitrary key, which is sound only because addPair keeps all keys on
	 * one component; null while the node has no pairs.
	 */
	public IMapComponent getTargetComponent() {
		if (tgtToSrcAttrs.size() > 0) {
			return tgtToSrcAttrs.keySet().iterator().next().getOwningComponent();
		}
		return null;
	}
	
	public IMapComponent getSourceComponent() {
		if (tgtToSrcAttrs.size() > 0) {
			return tgtToSrcAttrs.values().iterator().next().getOwningComponent();
		}
		return null;
	}
	
	public void addChild(MapAttributeConnectorTree child) {
		if (child != null) {
			//Add nodes where the tgt component of the child equals the source component of this object
			if (child.getTargetComponent() != null && (this.getSourceComponent() == null || child.getTargetComponent().equals(this.getSourceComponent()))) {
				// Children are keyed by source component, so a second child from the same
				// component is silently dropped and keeps no parent link.
				if (!this.toKeyedChildren.containsKey(child.getSourceComponent())) {
					this.toKeyedChildren.put(child.getSourceComponent(), child);
					child.parent = this;
				}
			}
		}
	}
	
	public Collection<MapAttributeConnectorTree> children() {
		return toKeyedChildren.values();
	}
	
	public MapAttributeConnectorTree getParent() {
		return this.parent;
	}
	
	public List<MapAttributeConnectorTree> getLeafNodes() {
		List<MapAttributeConnectorTree> leafNodes = new ArrayList<MapAttributeConnectorTree>();
		List<MapAttributeConnectorTree> nodes = allNodes();
		for (MapAttributeConnectorTree node: nodes) {
			// An empty node, such as a bare root, is never reported as a leaf.
			if (node.children().size() == 0 && node.tgtToSrcAttrs.size() > 0) {
				leafNodes.add(node);
			}
		}
		return leafNodes;
	}
	
	private List<MapAttributeConnectorTree> allNodes() {
		List<MapAttributeConnectorTree> nodes = new ArrayList<MapAttributeConnectorTree>();
		nodes.add(this);
		for (MapAttributeConnectorTree child:toKeyedChildren.values()) {
			nodes.addAll(child.allNodes());
		}
		return nodes;
	}
}
