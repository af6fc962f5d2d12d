var config = {"version": "1.0.0"};
