package com.quabelix.model;

import com.quabelix.io.LogManager;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Generic class representing a node in a tree of nodes.
 * The element in a node can be either another node or an element like String or numeric value.
 * 
 * Nodes can be read from and written to properties, either with comma separated values
 * like 'item=x,y,z' or with numbered keys like 'item>0', 'item>1' ...
 * Working with Node instead of Lists makes it easier to merge or get sub-nodes.
 * 
 * Note that ABC9 would be sorted after ABC10 with the Node sort of strings.
 * 
 * @param <T> Type of the elements in the node
 */
public class Node<T> implements Iterable {

    /**
     * This joins node names into property keys, for example root>info>0.
     */
    public static final String SEPARATOR = ">";

    private String name;
    private final List elements;

    public Node(String name) {
        this.elements = new ArrayList<>();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Add the element at the end of the node.
     * 
     * @param element the element to add
     */
    public void addElement(T element){
        this.elements.add(element);
    }
    
    /**
     * Add the element at the specified position in the node.
     * 
     * @param element the element to add
     * @param position the position in the node
     */
    public void addElement(T element, int position){
        // Positions past the end are clamped to an append. Negative positions are not clamped and
        // make List.add throw.
        if(position > elements.size()){
            position = elements.size();
        }
        this.elements.add(position, element);
    }
    
    /**
     * Replace the element at the specified position in the node.
     * 
     * @param element the element to add
     * @param position the position in the node
     */
    public void replaceElement(T element, int position){
        this.elements.set(position, element);
    }
    
    /**
     * Replace all elements matching the condition, also in the sub-nodes.
     * 
     * @param condition The predicate to test
     * @param newElement the replacing element
     * @return true if at least one element was replaced
     */
    public boolean replaceElement(Predicate<T> condition, T newElement){
        boolean replaced = false;
        Object o;
        for(int i = 0; i < elements.size(); i++){
            o = elements.get(i);
            if(o instanceof Node){
                // Sub-nodes themselves are never tested, only leaves at any depth. With |= the
                // result stays true once any branch replaced something.
                replaced |= ((Node) o).replaceElement(condition, newElement);
            } else if(condition.test((T) o)){
                replaced = true;
                // Setting by index leaves the size unchanged, so the loop index stays valid.
                this.replaceElement(newElement, i);
            }
        }
        return replaced;
    }
    
    /**
     * Remove the specified element from the node.
     * 
     * @param element the element to remove
     */
    public void removeElement(T element){
        // Only the first equal element is removed.
        if(elements.contains(element)){
            elements.remove(element);
        }
    }
    /**
     * Remove all element that match the condition.
     * 
     * @param condition The predicate to test
     */
    public void removeElementIf(Predicate<T> condition){
        Object o;
        for(Iterator it = elements.iterator(); it.hasNext(); ) {
            o = it.next();
            // Sub-nodes are neither removed nor searched. Only direct leaves are tested.
            if(o instanceof Node){
            } else if(condition.test((T) o)){
                it.remove();
            }
        }
    }

    /**
     * Add the node at the end of the existing node.
     * 
     * @param node The node to add.
     */
    public void addNode(Node<T> node) {
        // Only direct self-insertion is refused. The check looks no further up or down the tree.
        if (node == this) {
            LogManager.logInfo("Warning: cannot add same node to itself for node " + node.getName());
        } else {
            elements.add(node);
        }
    }

    /**
     * Add the node at the specified position in the existing node.
     * 
     * @param node The node to add.
     * @param position the position in the node
     */
    public void addNode(Node<T> node, int position) {
        if (node == this) {
            LogManager.logInfo("Warning: cannot add same node to itself for node " + node.getName());
        } else {
            // Unlike addElement, the position is not clamped, so an out-of-range index throws.
            elements.add(position, node);
        }
    }

    public void removeNode(String subNodeName) {
        Object o;
        for (Iterator it = iterator(); it.hasNext();) {
            o = it.next();
            // Every direct sub-node with that name is removed. Deeper levels are not searched.
            if (o instanceof Node && ((Node) o).getName().equals(subNodeName)) {
                it.remove();
            }
        }
    }

    /**
     * Move the last sub node to a new path.
     * Work only if the source sub node exists.
     * If the last node name changed, the name is updated.
     * 
     * @param source The path list of the sub node to move
     * @param destination The new path list of the sub node
     * @return true if the move was done
     */
    public boolean moveSubNode(List<String> source, List<String> destination) {
        if(source.isEmpty() || destination.isEmpty()) return false;
        if(source.equals(destination)) return false;
        Optional optSubNode = this.findSubNode(source);
        if (optSubNode.isEmpty()) {
            return false;
        }
        // The parent path is a prefix of a path that was just found, so this get always has a
        // value.
        Node sourceParent = this.findSubNode(source.subList(0, source.size() - 1)).get();
        // Missing destination parents are created. For example, moving [a,b] to [c,d] detaches b
        // from a, renames it d and appends it to c, creating c if needed.
        Node destNode = this.getSubNode(destination.subList(0, destination.size() - 1));
        String subNodeName = ((Node) optSubNode.get()).getName();
        String destNodeName = destination.get(destination.size() - 1);
        // Removal comes before the rename because removeNode matches by the old name. Every direct
        // child of the source parent with that name is removed, not only the found one.
        sourceParent.removeNode(subNodeName);
        if (!subNodeName.equals(destNodeName)) {
            ((Node) optSubNode.get()).setName(destNodeName);
        }
        destNode.addNode((Node) optSubNode.get());
        return true;
    }

    public List getElements() {
        // This is the live list, so changes made through it change the node.
        return elements;
    }

    /**
     * Get the list of elements in the sub node.
     * All nodes are filtered out to only keep elements.
     * 
     * @return the list containing all sub-elements.
     */
    public List<T> getSubElements() {
        List list = new ArrayList<>();
        Object o;
        for(Iterator it = elements.iterator(); it.hasNext(); ){
            o = it.next();
            if(o instanceof Node){
                list.addAll(((Node)o).getSubElements());
            } else {
                list.add(o);
            }
        }
        return list;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int size() {
        return elements.size();
    }

    @Override
    public Iterator iterator() {
        // The iterator runs over the live list and includes sub-nodes. Its remove is used by
        // removeNode.
        return elements.listIterator();
    }

    /**
     * Execute the elemProcessor for each element.
     * 
     * @param elemProcessor
     */
    public void forEachElement(Consumer<T> elemProcessor) {
        Object o;
        for (Iterator it = elements.iterator(); it.hasNext();) {
            o = it.next();
            if (o instanceof Node) {
                ((Node<T>) o).forEachElement(elemProcessor);
            } else {
                elemProcessor.accept((T) o);
            }
        }
    }

    /**
     * Execute the nodeProcessor for each node, and the elemProcessor for all leaves.
     * Node inside node are skipped.
     * 
     * @param nodeProcessor
     * @param elemProcessor
     */
    public void forEach(Consumer<Node<T>> nodeProcessor, Consumer<T> elemProcessor) {
        Object o;
        for (Iterator it = elements.iterator(); it.hasNext();) {
            o = it.next();
            if (o instanceof Node) {
                // Only direct sub-nodes and direct leaves are visited. Recursion is left to the
                // callers' processors.
                nodeProcessor.accept((Node) o);
            } else {
                elemProcessor.accept((T) o);
            }
        }
    }

    /**
     * Loop through the node and copy all elements passing the filter.
     * 
     * @param filter
     * @return a node with the same structure but only elements matching the condition.
     */
    public Node<T> filterElements(Predicate<T> filter) {
        // The result is a new tree, but leaves are the same references. Sub-nodes left empty by
        // the filter are kept.
        Node<T> newNode = new Node<>(this.name);
        this.forEach(
                subNode -> newNode.addNode(subNode.filterElements(filter)),
                elem -> {
                    if (filter.test(elem)) {
                        newNode.addElement(elem);
                    }
                });
        return newNode;
    }

    /**
     * Loop through the node and copy all elements and node that are not empty.
     * 
     * @return a node with the same structure but without the nodes having no elements.
     */
    public Node<T> filterEmptyNodes() {
        Node<T> newNode = new Node<>(this.name);
        this.forEach(
                subNode -> {
                    // getSubElements counts leaves at any depth, so a node holding only empty
                    // sub-nodes is dropped as a whole.
                    if (!subNode.getSubElements().isEmpty()) {
                        newNode.addNode(subNode.filterEmptyNodes());
                    }
                },
                elem -> newNode.addElement(elem));
        return newNode;
    }

    /**
     * Loop through the node and transform all elements, null results are skipped.
     * 
     * @param <R>
     * @param transformation mapper
     * @return a node with the same structure and the transformed elements.
     */
    public <R> Node<R> transform(Function<T, R> transformation) {
        return transform(transformation, false);
    }

    /**
     * Loop through the node and transform all elements.
     * 
     * @param <R>
     * @param transformation mapper
     * @param allowNulls keep nulls during transformation
     * @return a node with the same structure and the transformed elements.
     */
    public <R> Node<R> transform(Function<T, R> transformation, boolean allowNulls) {
        Node<R> newNode = new Node<>(this.name);
        this.forEach(subNode -> newNode.addNode(subNode.transform(transformation, allowNulls)),
                elem -> {
                    R transformedElement = transformation.apply(elem);
                    // Null results are dropped unless allowNulls is set. Sub-nodes are kept even
                    // if all their elements were dropped.
                    if (allowNulls || transformedElement != null) {
                        newNode.addElement(transformedElement);
                    }
                });
        return newNode;
    }

    public Optional<Node<T>> findNode(String nodeName) {
        return findNode(n -> n.getName().equals(nodeName));
    }

    /**
     * Run the search inside nodes and sub-nodes. 
     * The top node is not checked against the condition.
     * 
     * @param filter the predicated used to test the node
     * @return the first sub-node matching the condition, or an empty optional if none found.
     */
    public Optional<Node<T>> findNode(Predicate<Node<T>> filter) {
        for (Object nObj : elements) {
            if (nObj instanceof Node) {
                // The search is depth-first: a node is tested before its children, and the first
                // match in list order wins.
                if (filter.test((Node) nObj)) {
                    return Optional.of((Node) nObj);
                }
                Optional optNode = ((Node) nObj).findNode(filter);
                if (!optNode.isEmpty()) {
                    return optNode;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Find the node specified by the list of names.
     * 
     * @param breadcrumbsNodeName a list of node names, like a,b,c
     * @return the node in a>b>c or empty optional if any node is missing.
     */
    public Optional<Node<T>> findSubNode(List<String> breadcrumbsNodeName) {
        Node subNode = this;
        for (String name : breadcrumbsNodeName) {
            // The first direct child with that name is taken. An empty path returns this node.
            subNode = subNode.getSubNode(name, false);
            if (subNode == null) {
                return Optional.empty();
            }
        }
        return Optional.of(subNode);
    }

    public Node<T> getSubNode(List<String> breadcrumbsNodeName) {
        Node subNode = this;
        for (String name : breadcrumbsNodeName) {
            // Missing nodes along the path are created, so the result is never null.
            subNode = subNode.getSubNode(name, true);
        }
        return subNode;
    }

    public Node<T> getSubNode(String name, boolean create) {
        // With duplicate names the first one wins. A created node is appended at the end.
        Node subNode = (Node) this.getElements().stream()
                .filter(Node.class::isInstance)
                .filter(n -> ((Node) n).getName().equals(name))
                .findFirst()
                .orElse(null);
        if (subNode == null && create) {
            subNode = new Node(name);
            this.addNode(subNode);
        }
        return subNode;
    }

    /**
     * Run the search inside nodes and sub-nodes
     * 
     * @param filter
     * @return the first element matching the condition, or an empty optional if none found.
     */
    public Optional<T> findElement(Predicate<T> filter) {
        for (Object elem : elements) {
            if (elem instanceof Node) {
                Optional optElem = ((Node) elem).findElement(filter);
                if (!optElem.isEmpty()) {
                    return optElem;
                }
            } else if (filter.test((T) elem)) {
                return Optional.of((T) elem);
            }
        }
        return Optional.empty();
    }

    /**
     * Find the element matching the condition in the node at the given path.
     * The last name of the path is not used to go down the tree.
     *
     * @param breadcrumbs a list of node names
     * @param equals condition to test the element
     * @return the element after the path or an empty optional
     */
    public Optional<T> findSubElement(List<String> breadcrumbs, Predicate<T> equals) {
        // Only the names before the last one are walked. Only direct leaves of the reached node
        // are tested, and sub-nodes are skipped.
        if(breadcrumbs.isEmpty()) return Optional.empty();
        Node subNode = this;
        for (int i = 0; i < breadcrumbs.size() - 1; i++) {
            subNode = subNode.getSubNode(breadcrumbs.get(i), false);
            if (subNode == null) {
                return Optional.empty();
            }
        }
        Object subNodeElem;
        for(Iterator it = subNode.getElements().iterator(); it.hasNext();) {
            subNodeElem = it.next();
            if (!(subNodeElem instanceof Node) && equals.test((T) subNodeElem)) {
                return Optional.of((T) subNodeElem);
            }
        }
        return Optional.empty();
    }

    /**
     * Create a Node from a resource bundle by using lines with comma separated values, 
     * and from keys having a list inside.
     * 
     * @param propsAccessor the function to access the properties
     * @param nodeFullName the full node name, i.e. root>info would create a node named info
     * @return Nested Node with sub-nodes and leaves as strings
     */
    public static Node<String> propertiesToNode(Function<String, String> propsAccessor, String nodeFullName) {
        // Only the part after the last separator is used. For example, root>info gives a node
        // named info.
        String nodeName = StringUtils.stringAfterLast(nodeFullName, SEPARATOR, true);
        Node<String> node = new Node(nodeName);
        String value = propsAccessor.apply(nodeFullName);
        // A listed name with its own key becomes a sub-node, otherwise a leaf. For example,
        // root=a,b and root>b=x give leaf a and sub-node b.
        List<String> subNodeNames = StringUtils.toList(value, ",", true);
        String subNodeValue;
        for (String subNodeName : subNodeNames) {
            subNodeValue = propsAccessor.apply(nodeFullName +SEPARATOR + subNodeName);
            if (subNodeValue == null) {
                node.addElement(subNodeName);
            } else {
                node.addNode(propertiesToNode(propsAccessor, nodeFullName + SEPARATOR + subNodeName));
            }
        }
        return node;
    }
    
    /**
     * Create a Node from a resource bundle by using numbered keys like name>0, name>1 ...
     * 
     * @param propsAccessor the function to access the properties
     * @param nodeFullName the full node name, i.e. root>info would create a node named info
     * @return Nested Node with sub-nodes and leaves as strings
     */
    public static Node<String> propertiesWithNumbersToNode(Function<String, String> propsAccessor, String nodeFullName){
        String nodeName = StringUtils.stringAfterLast(nodeFullName, SEPARATOR, true);
        Node<String> node = new Node(nodeName);
        int index = 0;
        String elementName, firstChildName, subNodeValue;
        // Indexes must be contiguous from 0. Reading stops at the first missing index, so anything
        // after a gap is ignored.
        elementName = propsAccessor.apply(nodeFullName +SEPARATOR + index);
        while(elementName != null){
            firstChildName = propsAccessor.apply(nodeFullName +SEPARATOR + elementName +SEPARATOR + "0");
            subNodeValue = propsAccessor.apply(nodeFullName +SEPARATOR + elementName);
            // A name with neither a numbered child key nor its own key is a leaf. An own key
            // alone, even an empty one, gives an empty node. Numbered children (name>0) give a
            // recursive sub-node.
            if (firstChildName == null && subNodeValue == null) {
                node.addElement(elementName);
            } else if (firstChildName != null) {
                node.addNode(propertiesWithNumbersToNode(propsAccessor, nodeFullName + SEPARATOR + elementName));
            } else {
                node.addNode(new Node(elementName));
            }
            index++;
            elementName = propsAccessor.apply(nodeFullName +SEPARATOR + index);
        }
        return node;
    }

    /**
     * Update the properties object with values from the node.
     * Can be used to update any resource bundle.
     *
     * @param props the properties to update and get the output from
     */
    public void updateProperties(VectorProperties props) {
        updateProperties(props, "", o -> String.valueOf(o), -1);
    }

    private void updateProperties(VectorProperties props, String prefix, Function<T, String> toString, int lineNumber) {
        List values = new ArrayList();
        if (lineNumber == -1) {
            // An existing key keeps its line so the file order is preserved. A new key is appended
            // after the last line.
            lineNumber = props.indexOf(prefix + name);
            if (lineNumber == -1) {
                lineNumber = props.getLineCount();
            }
        }
        Object o;
        for (Iterator it = elements.iterator(); it.hasNext(); ) {
            o = it.next();
            if (o instanceof Node) {
                // A sub-node puts its name into this node's comma list and writes its own key on
                // the following line.
                values.add(((Node) o).getName());
                ((Node) o).updateProperties(props, prefix + name + SEPARATOR, toString, lineNumber + 1);
            } else {
                values.add(toString.apply(((T) o)));
            }
        }
        String nodeValue = (String) values.stream().collect(Collectors.joining(","));
        props.setPropertyAt(prefix + name, nodeValue, lineNumber);
        // The key set is copied so keys can be removed while iterating.
        Set keys = new HashSet(props.keySet());
        for(Iterator it2 = keys.iterator(); it2.hasNext();){
            String key = (String) it2.next();
            // Only this node's own child keys (prefix>name>child) that are no longer among its values are removed.
            if(key.startsWith(prefix + name + SEPARATOR) && key.lastIndexOf(SEPARATOR) == (prefix + name).length() && !values.contains(StringUtils.stringAfterLast(key, SEPARATOR, true))){
                props.remove(key);
            }
        }
    }
    
    /**
     * Update the properties object with values from the node.
     * Can be used to update any resource bundle.
     * 
     * @param props the properties to update and get the output from
     */
    public void updatePropertiesWithNumbers(VectorProperties props){
        updatePropertiesWithNumbers(props, "", o -> String.valueOf(o), -1);
    }
    
    private void updatePropertiesWithNumbers(VectorProperties props, String prefix, Function<T,String> function, int line){
        int counter = 0;
        String newPrefix = prefix + name + SEPARATOR;
        if(line == -1){
            // The block is placed where name>0 already is, otherwise at the end of the file.
            line = props.indexOf(newPrefix + "0");
            if(line == -1){
                line = props.getLineCount();
            }
        }
        List values = new ArrayList();
        Object o;
        String value;
        for(Iterator it = elements.iterator(); it.hasNext(); ){
            o = it.next();
            if(o instanceof Node){
                value = ((Node) o).getName();
                // Element i is written as key prefix>name>i on line line + i. For example, menu
                // holding [a, sub] writes menu>0=a and menu>1=sub.
                props.setPropertyAt(newPrefix + counter, value, line + counter);
                values.add(value);
                if(((Node) o).isEmpty()){
                    // An empty sub-node is written with an empty value so that
                    // propertiesWithNumbersToNode reads it back as an empty node rather than as a
                    // leaf. For example, menu>1=sep plus menu>sep= gives an empty node named sep.
                    props.setPropertyAt(newPrefix + value, "", line + counter + 1);
                }
            } else{
                value = function.apply(((T) o));
                props.setPropertyAt(newPrefix + counter, value, line + counter);
                values.add(value);
            }
            counter++;
        }
        //Sub-nodes are processed in reverse order
        for(int i = elements.size() - 1; i >= 0; i--){
            o = elements.get(i);
            if(o instanceof Node){
                ((Node) o).updatePropertiesWithNumbers(props, newPrefix, function, line + counter);
            }
        }
        //Remove unused keys for next elements
        while(props.getProperty(newPrefix + counter) != null){
            props.remove(newPrefix + counter);
            counter++;
        }
        Set keys = new HashSet(props.keySet());
        for(String key : (Set<String>) keys){
            // This removes keys nested under this node whose first segment after the prefix is no
            // longer an element value. For example, menu>old>0 is removed once old is gone. Plain
            // numbered keys like menu>0 have no further separator and are left alone.
            if(key.startsWith(newPrefix) && key.indexOf(SEPARATOR, newPrefix.length()) > 0 && !values.contains(key.substring(newPrefix.length(), key.indexOf(SEPARATOR, newPrefix.length())))){
                props.remove(key);
            }
        }
    }
    
    /**
     * Sort the elements inside the node.
     * Elements are sorted before nodes.
     * All elements should implement the comparable interface.
     * 
     * @param comparator the comparator to compare Node
     * @param recursive sort child node
     */
    public void sortNode(Comparator<Node<T>> comparator, boolean recursive) {
        // Leaves sort before nodes and nodes are ordered by the comparator. Leaves of mutually
        // incompatible Comparable types make compareTo throw ClassCastException.
        elements.sort((elem1, elem2) -> {
        		if(elem1 instanceof Node && elem2 instanceof Node){
                                return comparator.compare((Node) elem1, (Node) elem2);
                        } else if(elem1 instanceof Node && !(elem2 instanceof Node)){
                                return 1;
                        } else if(!(elem1 instanceof Node) && elem2 instanceof Node){
                                return -1;
                        } else if(elem1 instanceof Comparable && elem2 instanceof Comparable){
                                return ((Comparable)elem1).compareTo(elem2);
                        } else{
                                return elem1.hashCode() - elem2.hashCode();
                        }
                });
        if (recursive) {
            Object o;
            for (Iterator it = elements.iterator(); it.hasNext();) {
                o = it.next();
                if (o instanceof Node) {
                    ((Node) o).sortNode(comparator, recursive);
                }
            }
        }
    }
    
    @Override
    public int hashCode() {
        // The hash covers the name and all elements recursively. Mutating a node changes its hash,
        // so it must not be changed while held in a hash-based collection.
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.name);
        hash = 97 * hash + Objects.hashCode(this.elements);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Instances of a subclass are never equal to a plain Node.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Node<?> other = (Node<?>) obj;
        if(!Objects.equals(this.name, other.name)){
            return false;
        }
        // List equality recurses into sub-nodes, so structure and element order must match.
        if (!Objects.equals(this.elements, other.elements)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only the name is shown. Elements are not listed.
        return getName();
    }
}
