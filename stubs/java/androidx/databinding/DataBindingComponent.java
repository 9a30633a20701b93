// Stand-in for data binding's generated androidx.databinding.DataBindingComponent: the data-binding
// compiler writes this interface into each app, with a getter per binding-adapter class that has
// instance methods. The app's bindings use none, so it has no members. (No artifact holds it.)
package androidx.databinding;

public interface DataBindingComponent {
}
